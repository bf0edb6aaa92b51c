/*
 * Shows the service terms: the toolbar gets the terms title with up navigation, and a WebView
 * loads an HTML page bundled in the app's assets. Pressing the toolbar's home button closes the
 * screen.
 */
package com.home.softoutfit.module.register;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.util.ToolbarUtils;

public class ProtocolActivity extends BaseActivity {

    private Toolbar mToolbar;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        mToolbar = (Toolbar) findViewById(R.id.toolBar_protocol);
        mWebView = (WebView) findViewById(R.id.webView_protocol);

        ToolbarUtils.show(this, mToolbar, true, "服务条款");

        // Loads from the APK's assets folder, so the terms display without any network request.
        mWebView.loadUrl("file:///android_asset/readProtocol.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
