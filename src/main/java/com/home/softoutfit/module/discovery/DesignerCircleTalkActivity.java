/*
 * Composes and publishes a designer-circle post made of text and an optional photo. onCreate shows
 * ModifyPortraitDialogFragment at once, and its camera or gallery result comes back through
 * onActivityResult, which stores the file path in mCurrFile and shows a scaled preview. Picking
 * the publish menu item checks the text, shows a progress dialog and calls publishTalk, which
 * posts a multipart request carrying the saved cookie. Both callbacks dismiss the dialog; status
 * "1" closes the screen and any other status shows the server's info text.
 */
package com.home.softoutfit.module.discovery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.module.my.ModifyPortraitDialogFragment;
import com.home.softoutfit.util.BitmapUtils;
import com.home.softoutfit.util.FileUtils;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 发布内容页
 */
public class DesignerCircleTalkActivity extends BaseActivity {
    private Toolbar mToolbar;
    private ImageView iv_talk_photo;
    private EditText et_talk;

    private String mCurrFile;  //图片文件路径，上传到服务器中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_circle_talk);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "发内容");
        // The photo picker opens as soon as the screen opens; the user can still publish text
        // without choosing a photo.
        ModifyPortraitDialogFragment dialogFragment = ModifyPortraitDialogFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            // Publishing runs asynchronously and then falls through to the superclass call below
            // for the result.
            if (id == R.id.designer_circle_talk_publish) {
                String talk = et_talk.getText().toString().trim();
                if (talk.equals("")) {
                    ToastUtils.show(DesignerCircleTalkActivity.this, "请填写说说内容");
                } else {
                    ProgressDialogUtils.show(DesignerCircleTalkActivity.this);
                    publishTalk(mCurrFile, talk);
                }
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu__designer_circle_talk, menu);
        return true;
    }

    //从相册中/相机中获得拍摄的图片，转化成文件路径
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, or other request codes, leave mCurrFile and the preview
        // unchanged. The first code takes the path saved in
        // ModifyPortraitDialogFragment.sFilePath, and the second resolves the returned Uri to a
        // file path.
        Bitmap photo;
        Uri uri;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 65536:
                    mCurrFile = ModifyPortraitDialogFragment.sFilePath;
                    photo = BitmapUtils.scaleImage(iv_talk_photo, mCurrFile);
                    iv_talk_photo.setImageBitmap(photo);
                    break;
                case 65537:
                    uri = data.getData();
                    mCurrFile = FileUtils.getRealPathFromURI(DesignerCircleTalkActivity.this, uri);
                    photo = BitmapUtils.scaleImage(iv_talk_photo, mCurrFile);
                    iv_talk_photo.setImageBitmap(photo);
                    break;
            }
        }
    }

    public void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_talkData);
        iv_talk_photo = (ImageView) findViewById(R.id.iv_talk_photo);
        et_talk = (EditText) findViewById(R.id.et_talk);
    }

    private void publishTalk(final String filePath, final String talkContent) {
        AjaxParams params = new AjaxParams();
        params.put("mod", "1");
        params.put("act", "57");
        params.put("publishDesc", talkContent);
        try {
            // Without a chosen photo only the text is posted.
            if (filePath != null) {
                // The file part's key is "png" followed by the current millisecond count. If
                // putting the file throws FileNotFoundException, the exception is caught and the
                // request is still sent with the text only.
                String fileName = "png" + System.currentTimeMillis();
                final File file = new File(filePath);
                params.put(fileName, file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        FinalHttp http = new FinalHttp();
        // The cookie saved in preferences is sent as a header with the upload request.
        http.addHeader("Cookie", PreferenceUtils.getCookie(DesignerCircleTalkActivity.this));
        http.post("https://api.home-app.example/index.php/api/main", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                ProgressDialogUtils.dismiss();
                super.onSuccess(s);
                Gson gson = new Gson();
                NonData nonData = gson.fromJson(s, NonData.class);
                if (TextUtils.equals(nonData.status, "1")) {
                    ToastUtils.show(DesignerCircleTalkActivity.this, "发布成功");
                    DesignerCircleTalkActivity.this.finish();
                } else {
                    ToastUtils.show(DesignerCircleTalkActivity.this, nonData.info);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ProgressDialogUtils.dismiss();
                super.onFailure(t, errorNo, strMsg);
                ToastUtils.show(DesignerCircleTalkActivity.this, "发布失败");
            }
        });
    }
}
