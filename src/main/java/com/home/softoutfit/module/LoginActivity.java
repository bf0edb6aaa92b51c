/*
 * Login screen that checks the phone and password on the device, then posts the account and an MD5
 * hash of the password to the shared API endpoint. On a reply whose status is not "0", the
 * returned user is saved with the typed phone and hash, and its id is kept in mUserId. A message
 * to the main-thread handler then sets that id as the JPush alias, closes the progress dialog,
 * broadcasts "update_user", returns RESULT_OK and finishes. Leaving with the back key broadcasts
 * the same action but sets no result.
 */
package com.home.softoutfit.module;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.User;
import com.home.softoutfit.model.UserData;
import com.home.softoutfit.module.register.DesignerRegisterActivity;
import com.home.softoutfit.module.register.FindPasswordActivity;
import com.home.softoutfit.module.register.UserRegisterOneActivity;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.Md5;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.util.ValidateUtils;

import java.util.Set;
import java.util.TreeMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Only message code handled by handleMessage; the success listener sends it once the user is
     * saved.
     */
    private static final int TYPE_ALIAS = 0;
    private EditText mEtPhone;
    private EditText mEtPassword;
    private Button mBtnLogin;
    private Button mBtnDesignerRegister;
    private Button mBtnUserRegister;
    private Toolbar mToolbar;
    private TextView mFindPassword;
    private Handler mHandler;
    /**
     * Written by the success listener just before it sends TYPE_ALIAS and read by handleMessage,
     * so it must be set before that message is sent.
     */
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        iniView();
        ToolbarUtils.show(this, mToolbar, false, "登录");
        // Bound to the main looper with this activity as callback, so handleMessage runs on the UI
        // thread.
        mHandler = new Handler(getMainLooper(), this);
        // Pre-fills the phone stored by an earlier login, so a returning user usually only types
        // the password.
        mEtPhone.setText(PreferenceUtils.getPhone(this));
    }

    private void iniView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_login);
        mEtPhone = (EditText) findViewById(R.id.et_login_phone);
        mEtPassword = (EditText) findViewById(R.id.et_login_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnDesignerRegister = (Button) findViewById(R.id.btn_login_designerRegister);
        mBtnUserRegister = (Button) findViewById(R.id.btn_login_userRegister);
        mFindPassword =  (TextView) findViewById(R.id.tv_findPassword);
        mBtnLogin.setOnClickListener(this);
        mBtnDesignerRegister.setOnClickListener(this);
        mBtnUserRegister.setOnClickListener(this);
        mFindPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_findPassword:
                Intent findPassword = new Intent(this, FindPasswordActivity.class);
                startActivity(findPassword);
                break;

            case R.id.btn_login:
                // Checks run in order and the first failure only shows a toast. For example, an
                // empty phone is reported before its format is checked. A 5- or 17-character
                // password fails the length rule, while 6 to 16 characters pass.
                if (TextUtils.isEmpty(mEtPhone.getText())) {
                    ToastUtils.show(this, "请输入手机号！");
                } else if (!ValidateUtils.validatePhone(mEtPhone.getText().toString())) {
                    ToastUtils.show(this, "请输入正确的手机号！");
                } else if (TextUtils.isEmpty(mEtPassword.getText())) {
                    ToastUtils.show(this, "请输入密码！");
                } else if (mEtPassword.getText().length() < 6 || mEtPassword.getText().length() > 16) {
                    ToastUtils.show(this, "密码长度为6-16位！");
                } else {
                    // The dialog shown here is closed on each outcome: error, status "0", or the
                    // end of handleMessage.
                    ProgressDialogUtils.show(this, "正在登录...");
                    login();
                }
                break;

            case R.id.btn_login_userRegister:
                Intent userRegister = new Intent(this, UserRegisterOneActivity.class);
                startActivity(userRegister);
                break;

            case R.id.btn_login_designerRegister:
                Intent designerRegister = new Intent(this, DesignerRegisterActivity.class);
                startActivity(designerRegister);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case TYPE_ALIAS:
                // The result code is ignored, because case 0 does nothing and other codes have no
                // case. So login completes even if setting the alias fails.
                JPushInterface.setAlias(this, mUserId, new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> set) {
                        switch (code) {
                            case 0:
                                break;
                        }
                    }
                });
                ProgressDialogUtils.dismiss();
                Intent intent = new Intent();
                // Same action as onBackPressed, so listeners refresh whether the user logged in or
                // backed out.
                intent.setAction("update_user");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; a plain Handler's
        // version does nothing.
        return false;
    }

    private void login() {
        TreeMap<String, String> params = new TreeMap<>();
        // Only mod and act tell this call apart from others posted to the same URL; login uses 1
        // and 3.
        params.put("mod", "1");
        params.put("act", "3");
        params.put("account", mEtPhone.getText().toString());
        // The password goes over the wire as Md5.encryption of the typed text; the same hash is
        // stored on success.
        params.put("password", Md5.encryption(mEtPassword.getText().toString()));
        GsonRequest<UserData> gsonRequest = new GsonRequest<UserData>("https://api.shop.example/index.php/api/main", UserData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    protected Response.Listener<UserData> successfulListener() {
        return new Response.Listener<UserData>() {
            @Override
            public void onResponse(UserData response) {
                // Only status "0" is a failure, shown with the server's info text. Any other
                // status, null included, takes the success path.
                if (TextUtils.equals(response.status, "0")) {
                    ProgressDialogUtils.dismiss();
                    ToastUtils.show(LoginActivity.this, response.info);
                } else {
                    User user = response.data;
                    // The server's values are replaced with what was typed, so saved credentials
                    // match this login; the password is hashed the same way as in the request.
                    user.phone = mEtPhone.getText().toString();
                    user.password = Md5.encryption(mEtPassword.getText().toString());
                    // handleMessage runs after this listener returns and reads this id for the
                    // alias.
                    mUserId = user.user_id;
                    PreferenceUtils.saveUser(LoginActivity.this, user);
                    //user_id设为极光推送的别名
                    mHandler.sendEmptyMessage(TYPE_ALIAS);
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity without a result, so the caller sees RESULT_CANCELED. The
        // broadcast still lets listeners refresh their user state.
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setAction("update_user");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or parse failures close the dialog and show a generic toast; the typed
                // fields stay for a retry.
                ProgressDialogUtils.dismiss();
                ToastUtils.show(LoginActivity.this, "登录失败");
            }
        };
    }
}
