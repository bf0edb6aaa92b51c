/*
 * Runs the second registration step: it takes the phone and SMS code passed in from step one and
 * collects a password, its confirmation, a nickname and a real name. These are sent together as
 * one registration request. Focus listeners give early hints about short or mismatched passwords,
 * and the register button repeats every check before anything is sent. A successful reply sets
 * RESULT_OK and finishes, which lets the first step finish as well.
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

public class UserRegisterTwoActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private EditText mNickname;
    private EditText mName;
    private Button mBtnRegister;
    private EditText mPasswordSure;
    private EditText mPassword;

    /**
     * Both are read from the launching Intent's extras in onCreate and sent unchanged as account
     * and code; either is null if its extra is missing.
     */
    private String mPhone;
    private String mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register_two);

        initView();

        ToolbarUtils.show(this, mToolbar, true, "注册（2/2）");

        mPhone = getIntent().getStringExtra("phone");
        mCode = getIntent().getStringExtra("code");

        ToastUtils.show(this, mPhone);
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
        mPassword = (EditText) findViewById(R.id.et_password);
        mPasswordSure = (EditText) findViewById(R.id.et_password_sure);
        mNickname = (EditText) findViewById(R.id.et_nickname);
        mName = (EditText) findViewById(R.id.et_name);
        mBtnRegister = (Button) findViewById(R.id.btn_register);

        mBtnRegister.setOnClickListener(this);

        // Checks when the field loses focus; a trimmed password under six characters, such as
        // "abc12", only shows a hint and does not block input.
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //判断输入次数大于六位
                if (!mPassword.hasFocus()) {
                    if (mPassword.getText().toString().trim().length() < 6) {
                        ToastUtils.show(UserRegisterTwoActivity.this, "请填写至少6位密码");
                        return;
                    }
                }
            }
        });

        //确认密码
        mPasswordSure.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Compares trimmed values only when the confirmation field loses focus, and only
                // once some password has been typed.
                if (!mPasswordSure.hasFocus()) {
                    if (!mPassword.getText().toString().trim().equals("")) {
                        if (!mPassword.getText().toString().trim().equals(mPasswordSure.getText().toString().trim())) {
                            ToastUtils.show(UserRegisterTwoActivity.this, "确认密码不同");
                            return;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:

                // Checks run in order, and the first failure shows its toast and returns. The
                // empty test uses untrimmed text, so "   " passes it but then trims to length 0
                // and fails the six-character test.
                if (mPassword.getText().toString().equals("")) {
                    ToastUtils.show(this, "密码不可为空");
                    return;
                }
                if (mPassword.getText().toString().trim().length() < 6) {
                    ToastUtils.show(this, "请填写至少6位密码");
                    return;
                }
                // Nickname and name are tested untrimmed, so a value of only spaces passes here
                // but is sent as an empty string after trimming below.
                if (mNickname.getText().toString().equals("")) {
                    ToastUtils.show(this, "请填写昵称");
                    return;
                }
                if (mName.getText().toString().equals("")) {
                    ToastUtils.show(this, "请填写姓名");
                    return;
                }
                // Trimmed comparison, so "secret1 " and "secret1" count as matching.
                if (!mPassword.getText().toString().trim().equals(mPasswordSure.getText().toString().trim())) {
                    ToastUtils.show(this, "确认密码不同");
                    return;
                }
                sendRegister();
                break;
        }
    }

    //发送注册
    public void sendRegister() {
        // Mod, act and type are fixed values for this request; the password is sent as the result
        // of Md5.encryption on the trimmed text, not as typed.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "5");
        params.put("type", "0");
        params.put("account", mPhone);
        params.put("password", Md5.encryption(mPassword.getText().toString().trim()));
        params.put("trueName", mName.getText().toString().trim());
        params.put("nickName", mNickname.getText().toString().trim());
        params.put("code", mCode);
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", NonData.class, params, successfulListener(), registerErrorListener());
        doPost(gsonRequest);
    }

    private Response.ErrorListener registerErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.dismiss();
            }
        };
    }

    protected Response.Listener<NonData> successfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss();
                // Status "0" counts as refusal and shows the server's info; any other value, null
                // included, counts as registered.
                if (TextUtils.equals(response.status, "0")) {
                    ProgressDialogUtils.dismiss();
                    ToastUtils.show(UserRegisterTwoActivity.this, response.info);
                } else {
                    ToastUtils.show(UserRegisterTwoActivity.this, "注册成功");
                    // UserRegisterOneActivity waits for RESULT_OK with request code 0, and on
                    // receiving it closes itself too.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
    }
}
