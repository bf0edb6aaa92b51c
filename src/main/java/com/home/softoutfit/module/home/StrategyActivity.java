/*
 * Shows a strategy screen whose style text comes from the STRATEGY_NAME extra given by the caller.
 * Tapping the image opens StrategyDetailActivity, and the toolbar's home item closes the screen.
 * The name is read before the views are set up because iniView writes it into the text view.
 */
package com.home.softoutfit.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.util.ToolbarUtils;

public class StrategyActivity extends BaseActivity {
    public static final String STRATEGY_NAME = "strategy_name";
    private Toolbar mToolbar;
    private ImageView mIvImage;
    private TextView mTvStyle;
    private String mStrategyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy);
        // Null when the caller passes no extra, in which case the text view is given null.
        mStrategyName = getIntent().getStringExtra(STRATEGY_NAME);
        iniView();
        ToolbarUtils.show(this, mToolbar, true, "软装攻略");
    }

    private void iniView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_strategyDetail);
        mIvImage = (ImageView) findViewById(R.id.iv_strategyImage);
        mTvStyle = (TextView) findViewById(R.id.tv_strategy_style);
        mTvStyle.setText(mStrategyName);
        mIvImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is started without extras, so it shows the same content for
                // every strategy.
                Intent detail = new Intent(StrategyActivity.this, StrategyDetailActivity.class);
                startActivity(detail);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The up button closes the screen; other items go to the superclass.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
