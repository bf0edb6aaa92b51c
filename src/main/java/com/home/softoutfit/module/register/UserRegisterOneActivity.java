/*
 * Runs the first registration step: the user enters a phone number, asks for an SMS code, types it
 * in and ticks the terms box. Both the code request and the code check are built as GsonRequests
 * with NonData replies and passed to the inherited doPost. Their listeners dismiss the progress
 * dialog and read the reply's status. A successful send starts the 60-second TimeDowner, which
 * disables the code button and counts down on it. A successful check opens UserRegisterTwoActivity
 * for a result, and an OK result from that screen finishes this one as well.
 */
package com.home.softoutfit.module.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.TreeMap;

public class UserRegisterOneActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private Button mBtnSecurity;
    private EditText mPhone;
    private EditText mSecurity;
    private CheckBox mCheckBox;
    private Button mBtnNextStep;
    private TextView mProvision;

    /**
     * Locks the code button after a send; it is started only by a successful send reply and
     * cancelled on failure and on destroy.
     */
    private TimeDowner mTimeDowner;
    /**
     * Main-thread handler whose only message, what 0, sets the zero countdown label; TimeDowner
     * posts it after the tick that reads 1.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register_one);

        initView();

        ToolbarUtils.show(this, mToolbar, true, "注册（1/2）");

        // 60 000 ms in total with 1 000 ms ticks, so the button label counts down about once a
        // second.
        mTimeDowner = new TimeDowner(60 * 1000, 1000);

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        mBtnSecurity.setText("重获验证码(0)");
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_userRegister);
        mBtnSecurity = (Button) findViewById(R.id.btn_security);
        mPhone = (EditText) findViewById(R.id.tv_user_tel);
        mBtnNextStep = (Button) findViewById(R.id.btn_next);
        mCheckBox = (CheckBox) findViewById(R.id.cb_check);
        mSecurity = (EditText) findViewById(R.id.tv_user_security);
        mProvision = (TextView) findViewById(R.id.tv_provision);

        mBtnSecurity.setOnClickListener(this);
        mBtnNextStep.setOnClickListener(this);
        mProvision.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_security:
                // 判断手机号码合法性
                if (mPhone.getText().toString().trim().length() != 11) {
                    ToastUtils.show(this, "请输入正确的手机号码");
                    return;
                }
                // Whichever listener of getSecurity fires dismisses this dialog.
                ProgressDialogUtils.show(UserRegisterOneActivity.this);
                getSecurity(mPhone.getText().toString().trim());

                break;

            case R.id.tv_provision:
                Intent provisionInt = new Intent(UserRegisterOneActivity.this, ProtocolActivity.class);
                startActivity(provisionInt);
                break;
            case R.id.btn_next:
                // Both guards return before any request, so the progress dialog appears only when
                // a verification is actually sent.
                if (mSecurity.getText().toString().trim().length() == 0) {
                    ToastUtils.show(this, "请填写验证码");
                    return;
                }
                if (!mCheckBox.isChecked()) {
                    ToastUtils.show(this, "请阅读并勾选《服务条款》");
                    return;
                }
                // 验证手机短信验证码
                verificationPhone();
                break;
        }
    }

    //获取短信验证码
    public void getSecurity(String phone) {
        // TreeMap keeps the parameters sorted by key; mod, act and type are fixed values sent with
        // the phone number for the code request.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "4");
        params.put("type", "0");
        params.put("phone", phone);
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", NonData.class, params, successfulListener(), captchaErrorListener());
        doPost(gsonRequest);
    }

    /**
     * On any Volley error, the button is re-enabled and a running countdown is cancelled, so the
     * user can retry at once.
     */
    private Response.ErrorListener captchaErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.dismiss();
                ToastUtils.show(UserRegisterOneActivity.this, "验证码发送失败");
                mBtnSecurity.setEnabled(true);
                mTimeDowner.cancel();
            }
        };
    }

    protected Response.Listener<NonData> successfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss();
                // A status of "0" counts as refusal and shows the server's info text; any other
                // status, null included, counts as sent.
                if (TextUtils.equals(response.status, "0")) {
                    ProgressDialogUtils.dismiss();
                    ToastUtils.show(UserRegisterOneActivity.this, response.info);
                } else {
                    // The button stays disabled while the timer runs; TimeDowner.onFinish
                    // re-enables it.
                    mTimeDowner.start();
                    mBtnSecurity.setEnabled(false);
                    ToastUtils.show(UserRegisterOneActivity.this, "短信验证码已发送，请注意查收！");
                }
            }
        };
    }

    /**
     * Shows its own progress dialog, then posts the trimmed phone and code with act 24; both
     * listeners below dismiss it.
     */
    private void verificationPhone() {
        ProgressDialogUtils.show(UserRegisterOneActivity.this);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "24");
        params.put("mobile", mPhone.getText().toString().trim());
        params.put("code", mSecurity.getText().toString().trim());
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", NonData.class, params, verificationSuccessfulListener(), verificationErrorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<NonData> verificationSuccessfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss();
                // Here only status "1" counts as success, unlike the send listener, which accepts
                // anything but "0".
                if (TextUtils.equals(response.status, "1")) {
                    Intent goRegsiter = new Intent(UserRegisterOneActivity.this, UserRegisterTwoActivity.class);
                    goRegsiter.putExtra("phone", mPhone.getText().toString().trim());
                    goRegsiter.putExtra("code", mSecurity.getText().toString());
                    // Request code 0 is matched in onActivityResult, so a completed second step
                    // closes this screen too.
                    startActivityForResult(goRegsiter, 0);
                } else {
                    ToastUtils.show(UserRegisterOneActivity.this, response.info);
                }
            }
        };
    }

    private Response.ErrorListener verificationErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.dismiss();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they no longer touch the button once the activity is gone.
        mTimeDowner.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 注册页
        if (resultCode == RESULT_OK && requestCode == 0) {
            finish();
        }
    }

    /**
     * 验证码自定义倒计时
     */
    private class TimeDowner extends CountDownTimer {

        public TimeDowner(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Puts the button back to enabled with its initial label once the countdown ends.
         */
        @Override
        public void onFinish() {
            mBtnSecurity.setText("0s");
            mBtnSecurity.setEnabled(true);
            mBtnSecurity.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds remaining, truncated; for example, 4 500 ms gives "4".
            String time = millisUntilFinished / 1000 + "";
            mBtnSecurity.setText("重获验证码(" + time + ")");
            // When the label reaches 1, posts message 0 to mHandler with a one-second delay to
            // show the zero state.
            if (TextUtils.equals(time, "1")) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }
}
