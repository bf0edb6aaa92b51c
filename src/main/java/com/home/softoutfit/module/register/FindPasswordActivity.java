/*
 * Recovers a password in two server round trips. The user first requests an SMS code for a trimmed
 * 11-digit phone number; a reply with any status other than "0" disables the button and starts a
 * 60-second countdown on it. The "next" menu item then posts the phone and the code for
 * verification. On status "1" it opens ModifyPasswordActivity for result with both values, and
 * this activity finishes itself once that screen returns RESULT_OK.
 */
package com.home.softoutfit.module.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class FindPasswordActivity extends BaseActivity {
    private Toolbar mToolbar;
    private EditText mPhone;
    private EditText mSecurity;
    private Button mBtnSecurity;

    /**
     * Created in onCreate before any listener can fire; started by the success listener and
     * cancelled by the error listener and by onDestroy.
     */
    private TimeDowner mTimeDowner;
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "找回密码");
        mTimeDowner = new TimeDowner(60000,1000);
        // Message 0 comes from onTick when the label shows 1, and sets "(0)" one second later.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        mBtnSecurity.setText("重获验证码(0)");
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        int id = item.getItemId();
        // The toolbar's home arrow just closes the activity.
        if (id == android.R.id.home) {
            finish();
            res = true;
        }  else if (id == R.id.designerRegister_next) {
            // An empty or whitespace-only code returns false at once, so
            // super.onOptionsItemSelected is skipped for this tap.
            if(mSecurity.getText().toString().trim().length()==0){
                ToastUtils.show(this,"请填写验证码");
                return false;
            }
            verificationPhone();
        }
        // After verificationPhone res is still false, so the "next" item also passes through
        // super.onOptionsItemSelected.
        return res ? res : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_designer_register, menu);
        return true;
    }

    private void initView(){
        mToolbar = (Toolbar) findViewById(R.id.toolBar_findPassword);
        mBtnSecurity = (Button) findViewById(R.id.btn_security);
        mPhone = (EditText) findViewById(R.id.et_user_tel);
        mSecurity = (EditText) findViewById(R.id.et_user_security);

        mBtnSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is trimmed first, so "  " counts as empty. Only the length is checked:
                // any 11 characters pass, "1380013800" (10) fails.
                if(mPhone.getText().toString().trim().equals("")){
                    ToastUtils.show(FindPasswordActivity.this, "请输入手机号码");
                    return;
                }
               if(mPhone.getText().toString().trim().length()!=11){
                   ToastUtils.show(FindPasswordActivity.this, "请输入正确手机号码");
                   return;
               }

                // Opened here and dismissed by either listener of getSecurity.
                ProgressDialogUtils.show(FindPasswordActivity.this);
                getSecurity(mPhone.getText().toString().trim());
            }
        });
    }
    private void getSecurity(String phone) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "4");
        // Same request as the registration code except "type" is "1" instead of "0".
        params.put("type", "1");
        params.put("phone", phone);
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", NonData.class,
                params, successfulListener(), captchaErrorListener());
        doPost(gsonRequest);
    }

    /**
     * Re-enables the button and stops the countdown so another request can be made immediately.
     */
    private Response.ErrorListener captchaErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.dismiss();
                ToastUtils.show(FindPasswordActivity.this,"验证码发送失败");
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
                // Unlike the registration fragment, only status "0" is treated as failure and
                // shows the server's info text; any other status, including a missing one, starts
                // the countdown.
                if(TextUtils.equals(response.status,"0")){
                    ProgressDialogUtils.dismiss();
                    ToastUtils.show(FindPasswordActivity.this, response.info);
                }else{
                    mTimeDowner.start();
                    mBtnSecurity.setEnabled(false);
                    ToastUtils.show(FindPasswordActivity.this,"短信验证码已发送，请注意查收！");
                }
            }
        };
    }


    private  class  TimeDowner extends CountDownTimer{
        public TimeDowner(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mBtnSecurity.setText("0s");
            mBtnSecurity.setEnabled(true);
            mBtnSecurity.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division: 42300 ms remaining shows "42".
            String time = millisUntilFinished / 1000 + "";
            mBtnSecurity.setText("重获验证码(" + time + ")");
            if (TextUtils.equals(time, "1")) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }

    }

    /**
     * Sends the trimmed phone and code; the dialog opened here is closed by both verification
     * listeners.
     */
    private void verificationPhone() {
        ProgressDialogUtils.show(this);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "24");
        params.put("mobile", mPhone.getText().toString().trim());
        params.put("code", mSecurity.getText().toString().trim());
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", NonData.class,
                params, verificationSuccessfulListener(), verificationErrorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<NonData> verificationSuccessfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss();
                // The code extra is sent as typed, without trim, although the request above
                // trimmed it.
                if (TextUtils.equals(response.status, "1")) {
                    Intent goModify = new Intent(FindPasswordActivity.this, ModifyPasswordActivity.class);
                    goModify.putExtra("phone", mPhone.getText().toString().trim());
                    goModify.putExtra("code", mSecurity.getText().toString());
                    // Request code 0 is what onActivityResult matches to close this screen after
                    // the password changes.
                    startActivityForResult(goModify, 0);
                }else{
                    ToastUtils.show(FindPasswordActivity.this, response.info);
                }
            }
        };
    }
    /**
     * A network failure only closes the dialog, with no message; the user can tap "next" again.
     */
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
        // Cancelling prevents ticks from rewriting mBtnSecurity after the activity is gone.
        mTimeDowner.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the result code and request code 0 must match; backing out of the password screen
        // leaves this activity open.
        if (resultCode == RESULT_OK && requestCode == 0) {
            finish();
        }
    }
}
