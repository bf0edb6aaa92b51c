/*
 * Receives WeChat callbacks wholly through the inherited library callback activity.
 */
package com.home.softoutfit.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
