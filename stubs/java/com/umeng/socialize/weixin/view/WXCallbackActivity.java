/*
 * Stand-in for Umeng's WXCallbackActivity: a plain Activity written for this project. With no
 * WeChat share or sign-on behind it, it only finishes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
