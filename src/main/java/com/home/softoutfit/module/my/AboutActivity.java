/*
 * Shows the about screen. The layout is inflated, the toolbar is looked up and handed to
 * ToolbarUtils with a fixed title, and the toolbar's home button closes the activity.
 */
package com.home.softoutfit.module.my;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.util.ToolbarUtils;

public class AboutActivity extends BaseActivity {

    private Toolbar mToolbar; // 工具栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initView must run before ToolbarUtils.show, because it assigns mToolbar, which is null
        // until then.
        initView();
        ToolbarUtils.show(this, mToolbar, true, "关于示例家居");
    }

    /*
     * 初始化控件
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_about); // 工具栏
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home (up) item finishes this activity and reports the event as handled; every
            // other item goes to the base class.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
