/*
 * Shows the outcome of a WeChat payment on a result screen. onCreate inflates the layout, sets up
 * the toolbar with a back arrow and creates the WeChat API handle. It then passes the launching
 * intent to the handle, and onNewIntent does the same for intents that arrive while the activity
 * already exists. The SDK then calls onResp, which writes success, cancel or failure text into the
 * result view, but only for pay responses.
 */
package com.home.softoutfit.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.util.ToolbarUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private IWXAPI api;
    private TextView mTvPayResult;
    private Toolbar mToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		mTvPayResult = (TextView) findViewById(R.id.tv_payResult);
		mToolbar = (Toolbar) findViewById(R.id.toolBar_payResult);
		ToolbarUtils.show(this, mToolbar, true, "支付结果");
     	
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    	// Runs after the views are bound, so onResp can write to mTvPayResult.
    	api.handleIntent(getIntent(), this);
	}
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {

	        boolean consumed = false;
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                finish();
	                consumed = true;
	                break;
	        }
	        return consumed || super.onOptionsItemSelected(item);
	    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the newest intent rather than the launching one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5 is the WeChat pay response type
		if (resp.getType() == 5) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				mTvPayResult.setText("支付成功");
			} else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
				mTvPayResult.setText("已取消");
			}else {
				mTvPayResult.setText("支付失败");
			}
		}
	}
}
