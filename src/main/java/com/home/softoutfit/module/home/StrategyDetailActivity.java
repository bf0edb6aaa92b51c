/*
 * Shows a fixed detail screen with a titled toolbar whose home item closes it; it reads no intent
 * extras and loads no data.
 */
package com.home.softoutfit.module.home;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.util.ToolbarUtils;

public class StrategyDetailActivity extends BaseActivity {
    private Toolbar mToolbar;

    @Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy_detail);
        mToolbar = (Toolbar) findViewById(R.id.toolBar_strategyDetail);
        ToolbarUtils.show(this, mToolbar, true, "攻略详情");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The up button finishes; every other item goes to the superclass.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
