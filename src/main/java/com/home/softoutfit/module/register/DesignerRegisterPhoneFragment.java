/*
 * Collects the phone-number step of designer registration: phone, SMS code, password, password
 * confirmation and agreement to the terms. The captcha button checks the phone, posts a code
 * request and, when the server answers with status "1", disables itself and runs a 60-second
 * countdown on its own label. The host activity calls checkPhone, which validates every field in a
 * fixed order and, only on full success, copies account, hashed password and SMS code into fields
 * of DesignerRegisterActivity. The countdown timer and the handler are both built in
 * onActivityCreated, so they exist only after that callback has run.
 */
package com.home.softoutfit.module.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.R;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.Md5;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ValidateUtils;

import java.util.TreeMap;

/**
 * 设计师注册-填写手机号
 */

public class DesignerRegisterPhoneFragment extends BaseFragment {

    /**
     * Serves two roles: it triggers the code request, and it shows the countdown text and enabled
     * state while the timer runs.
     */
    private Button mBtnCaptcha;
    private EditText mEtPhone;
    private EditText mEtCaptcha;
    private EditText mEtPassword;
    private EditText mEtConfirmPassword;
    private CheckBox mCbProtocol;
    private TextView mTvProtocol;

    /**
     * Shared by the success listener (start), the error listener and onDestroy (cancel), and the
     * timer callbacks that rewrite the button label.
     */
    private TimeDowner mTimeDowner;
    private Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the timer does not keep updating the button after the fragment is
        // destroyed.
        mTimeDowner.cancel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_designer_register_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnCaptcha = (Button) view.findViewById(R.id.btn_designerRegister_captcha);
        mEtPhone = (EditText) view.findViewById(R.id.et_designerRegister_phone);
        mEtCaptcha = (EditText) view.findViewById(R.id.et_designerResister_captcha);
        mEtPassword = (EditText) view.findViewById(R.id.et_designerRegister_password);
        mEtConfirmPassword = (EditText) view.findViewById(R.id.et_designerRegister_confirmPassword);
        mCbProtocol = (CheckBox) view.findViewById(R.id.cb_designerRegister_protocol);
        mTvProtocol = (TextView) view.findViewById(R.id.tv_designerRegister_protocol);
        mTvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent protocol = new Intent(getActivity(),ProtocolActivity.class);
                startActivity(protocol);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 60000 ms total with a 1000 ms interval gives one label update per second, counting down
        // from about 59.
        mTimeDowner = new TimeDowner(60000,1000);

        mBtnCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and a failed ValidateUtils.validatePhone check each stop with a
                // toast before any network call is made.
                if(TextUtils.isEmpty(mEtPhone.getText())){
                    ToastUtils.show(getActivity(),"请输入手机号");
                }else{
                    if(!ValidateUtils.validatePhone(mEtPhone.getText().toString())){
                        ToastUtils.show(getActivity(),"请输入正确的手机号！");
                    }else{
                        // The progress dialog opened here is dismissed by whichever listener
                        // answers the request.
                        ProgressDialogUtils.show(getActivity());
                        getCaptcha(mEtPhone.getText().toString());
                    }
                }
            }
        });

        // Handles message 0, which onTick posts so the label can show a final "(0)" one second
        // after it shows "(1)".
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        mBtnCaptcha.setText("重获验证码(0)");
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Parameters go in a TreeMap, so they are kept sorted by key when handed to GsonRequest;
     * "type" is "0" here, while FindPasswordActivity sends "1" for the same mod/act pair.
     */
    private void getCaptcha(String phone) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "4");
        params.put("type", "0");
        params.put("phone", phone);
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", NonData.class,
                params, captchaSuccessfulListener(), captchaErrorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<NonData> captchaSuccessfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss();
                // Only status "1" starts the countdown and disables the button; any other status
                // just closes the dialog and leaves the button enabled, with no toast.
                if(TextUtils.equals(response.status,"1")){
                    mTimeDowner.start();
                    mBtnCaptcha.setEnabled(false);
                    ToastUtils.show(getActivity(),"短信验证码已发送，请注意查收！");
                }
            }
        };
    }

    private Response.ErrorListener captchaErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.dismiss();
                ToastUtils.show(getActivity(),"验证码发送失败");
                // Restores the button and stops any countdown, so the user can ask for a code
                // again right away.
                mBtnCaptcha.setEnabled(true);
                mTimeDowner.cancel();
            }
        };
    }

    /**
     * Returns true only if every check passes, in this order: phone present and valid, code
     * present, password present and 6 to 16 characters, confirmation present and equal, terms box
     * ticked. The first failing check shows its toast and the method returns false without
     * touching the activity.
     */
    public boolean checkPhone(){
        if(TextUtils.isEmpty(mEtPhone.getText())){
            ToastUtils.show(getActivity(),"请输入手机号");
        }else{
            if(!ValidateUtils.validatePhone(mEtPhone.getText().toString())){
                ToastUtils.show(getActivity(),"请输入正确的手机号！");
            }else{
                if(TextUtils.isEmpty(mEtCaptcha.getText())) {
                    ToastUtils.show(getActivity(), "请输入验证码");
                }else{
                    if(TextUtils.isEmpty(mEtPassword.getText())){     //密码
                        ToastUtils.show(getActivity(),"请输入密码");
                    }else{
                        // Length counts raw characters, including spaces: "abc12" (5) fails,
                        // "abc123" (6) passes, and 17 characters fail.
                        if(mEtPassword.getText().length() < 6 || mEtPassword.getText().length() > 16){
                            ToastUtils.show(getActivity(),"密码长度为6-16位");
                        }else{
                            if(TextUtils.isEmpty(mEtConfirmPassword.getText())){
                                ToastUtils.show(getActivity(),"请再次输入密码");
                            }else{
                                // TextUtils.equals compares the two texts character by character,
                                // so identical input in both fields passes even though the
                                // Editable objects differ.
                                if(!TextUtils.equals(mEtPassword.getText(),mEtConfirmPassword.getText())){
                                    ToastUtils.show(getActivity(),"两次输入密码不一致");
                                }else{
                                    if(!mCbProtocol.isChecked()){
                                        ToastUtils.show(getActivity(),"请同意《服务条款》");
                                    }else {
                                        // Throws ClassCastException if the fragment is hosted by
                                        // any other activity.
                                        DesignerRegisterActivity activity = (DesignerRegisterActivity) getActivity();
                                        activity.account = mEtPhone.getText().toString();
                                        // Only the Md5.encryption result of the password is handed
                                        // to the activity; the plain text stays in the field.
                                        activity.password = Md5.encryption(mEtPassword.getText().toString());
                                        activity.sms_code = mEtCaptcha.getText().toString();
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    private  class  TimeDowner extends CountDownTimer{
        public TimeDowner(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The "0s" text is replaced on the next line, so the visible end state is an enabled
            // button with the default label.
            mBtnCaptcha.setText("0s");
            mBtnCaptcha.setEnabled(true);
            mBtnCaptcha.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder: 59400 ms left gives "59", and 1800 ms gives
            // "1".
            String time = millisUntilFinished / 1000 + "";
            mBtnCaptcha.setText("重获验证码(" + time + ")");
            // When the label reaches "(1)", a delayed message sets "(0)" one second later through
            // mHandler.
            if (TextUtils.equals(time, "1")) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }

    }
}
