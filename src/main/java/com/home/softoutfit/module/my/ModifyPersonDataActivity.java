/*
 * Edits one field of the user's profile, chosen by the integer extra TYPE_MODIFY, and saves it
 * both on the server and in local preferences. onCreate picks the toolbar title and pre-fills the
 * text field from PreferenceUtils; for gender it shows the radio group instead. The commit menu
 * item opens a progress dialog and calls updateUserInfo, which posts the new value under a
 * field-specific parameter name. Only after the server answers with status "1" is the value
 * written to preferences, the result set to RESULT_OK and the activity closed. A rejection or
 * network error dismisses the dialog and leaves the screen open.
 */
package com.home.softoutfit.module.my;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.TreeMap;

public class ModifyPersonDataActivity extends BaseActivity {
    /**
     * Intent extra key holding one of the TYPE_ constants below. The same constant selects the
     * title, the pre-filled value, the request parameter and the preference that is updated.
     */
    public static final String TYPE_MODIFY = "type_modify";
    public static final int TYPE_NICK_NAME = 0;
    public static final int TYPE_TRUE_NAME = 1;
    public static final int TYPE_GENDER = 2;
    public static final int TYPE_AREA = 3;
    public static final int TYPE_ADDRESS = 4;
    public static final int TYPE_COMPANY = 5;
    public static final int TYPE_WORK_YEAR = 6;
    public static final int TYPE_DESIGNER_DESC = 9;
    private Toolbar mToolbar;
    private EditText mEt;
    private RadioGroup mRgGender;
    private int mCurrType;
    /**
     * Gender to send: "1" when the body button is checked and "0" otherwise. The radio group
     * listener fills it in.
     */
    private String mCurrGender;
    /**
     * Created on each commit and dismissed by whichever response handler runs.
     */
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_person_data);
        // A missing extra defaults to 0, so the screen then edits the nick name.
        mCurrType = getIntent().getIntExtra(TYPE_MODIFY, 0);
        iniView();
        // The listener is registered before the switch below. Checking a button from the stored
        // gender therefore fires it and sets mCurrGender, even if the user never taps.
        mRgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rBtn_modifyPersonData_body) {
                    mCurrGender = "1";
                } else {
                    mCurrGender = "0";
                }
            }
        });
        switch (mCurrType) {
            case TYPE_NICK_NAME:
                ToolbarUtils.show(this, mToolbar, true, "修改昵称");
                mEt.setText(PreferenceUtils.getNickName(this));
                break;
            case TYPE_TRUE_NAME:
                ToolbarUtils.show(this, mToolbar, true, "修改姓名");
                mEt.setText(PreferenceUtils.getTrueName(this));
                break;
            case TYPE_GENDER:
                ToolbarUtils.show(this, mToolbar, true, "修改性别");
                // Gender is chosen with radio buttons, so the text field is hidden for this type.
                mEt.setVisibility(View.GONE);
                mRgGender.setVisibility(View.VISIBLE);
                // Any stored gender other than "1", including none, preselects the girl button,
                // which makes mCurrGender "0".
                if (TextUtils.equals(PreferenceUtils.getGender(this), "1")) {
                    RadioButton bodyRBtn = (RadioButton) mRgGender.findViewById(R.id.rBtn_modifyPersonData_body);
                    bodyRBtn.setChecked(true);
                } else {
                    RadioButton girlRBtn = (RadioButton) mRgGender.findViewById(R.id.rBtn_modifyPersonData_girl);
                    girlRBtn.setChecked(true);
                }
                break;
            case TYPE_AREA:
                ToolbarUtils.show(this, mToolbar, true, "修改面积");
                mEt.setText(PreferenceUtils.getArea(this));
                break;
            case TYPE_ADDRESS:
                ToolbarUtils.show(this, mToolbar, true, "修改地址");
                mEt.setText(PreferenceUtils.getAddress(this));
                break;
            case TYPE_COMPANY:
                ToolbarUtils.show(this, mToolbar, true, "修改公司");
                mEt.setText(PreferenceUtils.getCompany(this));
                break;
            case TYPE_WORK_YEAR:
                ToolbarUtils.show(this, mToolbar, true, "修改工作年限");
                mEt.setText(PreferenceUtils.getWorkYear(this));
                break;
            case TYPE_DESIGNER_DESC:
                ToolbarUtils.show(this, mToolbar, true, "修改简介");
                mEt.setText(PreferenceUtils.getDesc(this));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_modify_person_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up button just closes the screen without saving.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.modifyPersonData_commit) {
            // The dialog is shown before sending so it covers the whole request. The handlers from
            // successfulListener and errorListener dismiss it.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("正在修改...");
            mProgressDialog.show();
            // Each case forwards the same value as mCurrType, so the request carries the field
            // this screen was opened for.
            switch (mCurrType) {
                case TYPE_NICK_NAME:
                    updateUserInfo(TYPE_NICK_NAME);
                    break;
                case TYPE_TRUE_NAME:
                    updateUserInfo(TYPE_TRUE_NAME);
                    break;
                case TYPE_GENDER:
                    updateUserInfo(TYPE_GENDER);
                    break;
                case TYPE_AREA:
                    updateUserInfo(TYPE_AREA);
                    break;
                case TYPE_ADDRESS:
                    updateUserInfo(TYPE_ADDRESS);
                    break;
                case TYPE_COMPANY:
                    updateUserInfo(TYPE_COMPANY);
                    break;
                case TYPE_WORK_YEAR:
                    updateUserInfo(TYPE_WORK_YEAR);
                    break;
                case TYPE_DESIGNER_DESC:
                    updateUserInfo(TYPE_DESIGNER_DESC);
                    break;
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * ini all view
     */
    private void iniView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_modifyPersonData);
        mEt = (EditText) findViewById(R.id.et_modifyPersonData);
        mRgGender = (RadioGroup) findViewById(R.id.rg_modifyPersonData_gender);
    }

    /**
     * 修改用户资料
     */
    private void updateUserInfo(int type) {
        // Every request carries the same mod and act pair; only the key for the edited field
        // differs. For example, TYPE_AREA sends the text under size and TYPE_DESIGNER_DESC sends
        // it under content.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "59");
        switch (type) {
            case TYPE_NICK_NAME:
                params.put("nickName", mEt.getText().toString());
                break;
            case TYPE_TRUE_NAME:
                params.put("trueName", mEt.getText().toString());
                break;
            case TYPE_GENDER:
                params.put("gender", mCurrGender);  /* 1是boy,0是girl */
                break;
            case TYPE_AREA:
                params.put("size", mEt.getText().toString());
                break;
            case TYPE_ADDRESS:
                params.put("address", mEt.getText().toString());
                break;
            case TYPE_COMPANY:
                params.put("company", mEt.getText().toString());
                break;
            case TYPE_WORK_YEAR:
                params.put("workYear", mEt.getText().toString());
                break;
            case TYPE_DESIGNER_DESC:
                params.put("content", mEt.getText().toString());
                break;
        }
        GsonRequest<NonData> gsonRequest = new GsonRequest<NonData>("https://api.app.example/index.php/api/main",
                NonData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    /**
     * Builds the handler that commits the edit locally once the server accepts it.
     */
    private Response.Listener<NonData> successfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                // Preferences are written only on status "1". The value is read again from mEt or
                // mCurrGender at that moment rather than taken from the request.
                if (TextUtils.equals(response.status, "1")) {
                    switch (mCurrType) {
                        case TYPE_NICK_NAME:
                            PreferenceUtils.setNickName(ModifyPersonDataActivity.this, mEt.getText().toString());
                            break;
                        case TYPE_TRUE_NAME:
                            PreferenceUtils.setTrueName(ModifyPersonDataActivity.this, mEt.getText().toString());
                            break;
                        case TYPE_GENDER:
                            PreferenceUtils.setGender(ModifyPersonDataActivity.this, mCurrGender);
                            break;
                        case TYPE_AREA:
                            PreferenceUtils.setArea(ModifyPersonDataActivity.this, mEt.getText().toString());
                            break;
                        case TYPE_ADDRESS:
                            PreferenceUtils.setAddress(ModifyPersonDataActivity.this, mEt.getText().toString());
                            break;
                        case TYPE_COMPANY:
                            PreferenceUtils.setCompany(ModifyPersonDataActivity.this, mEt.getText().toString());
                            break;
                        case TYPE_WORK_YEAR:
                            PreferenceUtils.setWorkYear(ModifyPersonDataActivity.this, mEt.getText().toString());
                            break;
                        case TYPE_DESIGNER_DESC:
                            PreferenceUtils.setDesc(ModifyPersonDataActivity.this, mEt.getText().toString());
                            break;
                    }
                    // The dialog is dismissed before finish() so it does not outlive the activity.
                    mProgressDialog.dismiss();
                    ToastUtils.show(ModifyPersonDataActivity.this, "修改成功");
                    // RESULT_OK is set before finish so that a caller that started this screen for
                    // a result can tell the stored profile was changed.
                    ModifyPersonDataActivity.this.setResult(RESULT_OK);
                    finish();
                } else {
                    // On rejection the screen stays open with the entered value so the user can
                    // retry, and the server's info text is shown.
                    mProgressDialog.dismiss();
                    ToastUtils.show(ModifyPersonDataActivity.this, response.info);
                }
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        // Captures the base class listener and calls it after dismissing the dialog, so the dialog
        // does not stay up after a network error.
        final Response.ErrorListener listener = super.errorListener();
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                listener.onErrorResponse(error);
            }
        };
    }
}
