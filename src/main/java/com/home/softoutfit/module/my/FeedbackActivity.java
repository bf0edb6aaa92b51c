/*
 * Collects a feedback text and a phone number and posts them to the server when the commit menu
 * item is tapped. onOptionsItemSelected checks that both fields are filled, shows a progress
 * dialog and calls feedbackCommit, whose success listener dismisses the dialog and closes the
 * screen on status "1" or shows the server's message otherwise.
 */
package com.home.softoutfit.module.my;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.android.volley.Response;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.TreeMap;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    private Toolbar mToolbar;
    private EditText mEtFeedbackContent;
    private EditText mEtFeedbackPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "意见反馈");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for handled items; a failed check returns false after showing its toast.
        boolean isOk = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.feedback_commit) {
            // Content is checked before the phone, so only the first missing field is reported.
            if (TextUtils.isEmpty(mEtFeedbackContent.getText())) {
                isOk = false;
                ToastUtils.show(this, "请输入反馈信息");
            } else if (TextUtils.isEmpty(mEtFeedbackPhone.getText())) {
                isOk = false;
                ToastUtils.show(this, "请输入您的手机号");
            } else {
                // The dialog shown here is dismissed in the success listener.
                ProgressDialogUtils.show(this, "提交中...");
                String content = mEtFeedbackContent.getText().toString();
                String phone = mEtFeedbackPhone.getText().toString();
                feedbackCommit(content, phone);
            }
        } else {
            // Items other than home and commit fall through to the inherited handling.
            return super.onOptionsItemSelected(item);
        }
        return isOk;
    }


    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_feedback);
        mEtFeedbackContent = (EditText) findViewById(R.id.et_feedback_content);
        mEtFeedbackPhone = (EditText) findViewById(R.id.et_feedback_phone);

    }


    private void feedbackCommit(String suggest, String phone) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "20");
        // The phone number is sent under the key "contact".
        params.put("suggest", suggest);
        params.put("contact", phone);

        GsonRequest<NonData> gsonRequest = new GsonRequest<>(
                "https://api.home.example/index.php/api/main",
                NonData.class,
                params,
                successfulListener(),
                errorListener());
        // Failures go to the inherited errorListener.
        doPost(gsonRequest);
    }

    private Response.Listener<NonData> successfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss();
                // Only status "1" closes the screen; any other status keeps the typed text so it
                // can be sent again.
                if (TextUtils.equals(response.status, "1")) {
                    ToastUtils.show(FeedbackActivity.this, "反馈成功");
                    finish();
                } else {
                    ToastUtils.show(FeedbackActivity.this, response.info);
                }
            }
        };
    }
}
