/*
 * Sets a new password after FindPasswordActivity has verified the phone and SMS code. Those two
 * values arrive as intent extras in onCreate and are sent back to the server unchanged together
 * with the hashed new password. Client checks run on trimmed text. Any reply status except "0"
 * counts as success: the activity sets RESULT_OK and finishes, so the calling screen closes too.
 */
package com.home.softoutfit.module.register;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.home.softoutfit.util.Md5;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.TreeMap;

public class ModifyPasswordActivity extends BaseActivity {
    private Toolbar mToolbar;
    private EditText mPassword;
    private EditText mPasswordSure;
    private Button mBtnModify;

    /**
     * Read from the "phone" and "code" extras; null if the starting intent lacks them, and sent
     * as-is.
     */
    private String mPhone;
    private String mSecurity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "修改密码");

        mPhone = getIntent().getStringExtra("phone");
        mSecurity = getIntent().getStringExtra("code");
    }

    private void initView(){
        mToolbar = (Toolbar) findViewById(R.id.toolBar_modifyPassword);
        mPassword = (EditText) findViewById(R.id.et_password);
        mPasswordSure = (EditText) findViewById(R.id.et_password_sure);
        mBtnModify = (Button) findViewById(R.id.btn_modify);

        mBtnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a password made only of spaces is reported as empty.
                if(mPassword.getText().toString().trim().equals("")){
                    ToastUtils.show(ModifyPasswordActivity.this, "请填写密码");
                    return;
                }
                // Minimum 6 characters after trimming, with no upper bound: " 12345 " trims to 5
                // and fails.
                if(mPassword.getText().toString().trim().length()<6){
                    ToastUtils.show(ModifyPasswordActivity.this, "请填写至少6位密码");
                    return;
                }
                // Both fields are trimmed before comparing, so "abc123 " and "abc123" count as
                // equal.
                if(!mPassword.getText().toString().trim().equals(mPasswordSure.getText().toString().trim())){
                    ToastUtils.show(ModifyPasswordActivity.this, "请填写相同的密码");
                    return;
                }
                modifyPassword();
            }
        });
    }

    private void modifyPassword() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "50");
        params.put("mobile", mPhone);
        params.put("code", mSecurity);
        // The trimmed password is passed through Md5.encryption before it is sent, so leading and
        // trailing spaces never reach the server.
        params.put("password", Md5.encryption(mPassword.getText().toString().trim()));
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", NonData.class,
                params, successfulListener(), modifyErrorListener());
        doPost(gsonRequest);
    }

    private Response.ErrorListener modifyErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.dismiss();
                ToastUtils.show(ModifyPasswordActivity.this,"密码修改失败");
            }
        };
    }

    protected Response.Listener<NonData> successfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss();
                // Status "0" shows the server's info text and keeps the screen open for another
                // attempt.
                if(TextUtils.equals(response.status,"0")){
                    ProgressDialogUtils.dismiss();
                    ToastUtils.show(ModifyPasswordActivity.this, response.info);
                }else{
                    ToastUtils.show(ModifyPasswordActivity.this,"密码修改成功");
                    // RESULT_OK is what FindPasswordActivity waits for to finish itself.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            res = true;
        }
        // Items other than home fall through to the superclass.
        return res ? res : super.onOptionsItemSelected(item);
    }
}
