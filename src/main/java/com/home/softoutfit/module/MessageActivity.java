/*
 * Shows the alert text of a JPush notification under a toolbar whose back arrow closes the screen.
 * onCreate reads the text from the launching intent before initView, which puts it into the text
 * view.
 */
package com.home.softoutfit.module;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.util.ToolbarUtils;

public class MessageActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView mTvMessage;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Read before initView, because initView puts this value straight into the text view.
        message = getIntent().getExtras().getString(JPushInterface.EXTRA_ALERT);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "消息中心");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow finishes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_message);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mTvMessage.setText(message);
    }
}
