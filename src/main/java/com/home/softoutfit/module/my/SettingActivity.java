/*
 * A settings screen with three rows: feedback, about and rating. iniView binds the rows and makes
 * the activity their click listener, and onClick routes each row. Feedback and about start
 * activities in this package, and rating sends an implicit intent to an app-market app. The
 * toolbar's up arrow finishes the screen.
 */
package com.home.softoutfit.module.my;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private LinearLayout mLlyFeedback;
    private LinearLayout mLlyAbout;
    private LinearLayout mLlyGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        iniView();

        ToolbarUtils.show(this, mToolbar, true, "设置");
    }

    /**
     * Must run after setContentView, since findViewById looks the rows up in the inflated layout.
     */
    private void iniView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_setting);
        mLlyFeedback = (LinearLayout) findViewById(R.id.lly_setting_feedBack);
        mLlyAbout = (LinearLayout) findViewById(R.id.lly_setting_about);
        mLlyGrade = (LinearLayout) findViewById(R.id.lly_setting_grade);
        mLlyFeedback.setOnClickListener(this);
        mLlyAbout.setOnClickListener(this);
        mLlyGrade.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; any other menu item goes to the base class.
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Feedback and about open explicit in-app activities; rating depends on whatever other
        // apps are installed on the device.
        switch (v.getId()) {
            case R.id.lly_setting_feedBack:
                Intent feedback = new Intent(this, FeedbackActivity.class);
                startActivity(feedback);
                break;
            case R.id.lly_setting_about:
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                break;
            case R.id.lly_setting_grade:
                // Implicit intent with no package or URI: it opens whichever installed app
                // declares the APP_MARKET category on its main entry, if there is one.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.APP_MARKET");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.show(this, "未找到应用市场");
                }
                break;
            default:
                break;
        }
    }
}
