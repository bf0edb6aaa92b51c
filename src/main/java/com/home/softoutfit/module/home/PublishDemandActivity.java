/*
 * Drives a form for publishing a demand. On creation it asks the server for the apartment, style
 * and budget options, and shows the form container only when that request succeeds. Tapping a row
 * opens a picker activity that receives the matching option list; onActivityResult stores the pick
 * and writes its name into the row's text view. The image row opens the gallery instead. The
 * commit menu item runs checkInput, and when that passes, publishDemand posts every field plus the
 * chosen image file as a multipart request and closes the screen when the status is "1".
 */
package com.home.softoutfit.module.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.Apartment;
import com.home.softoutfit.model.Budget;
import com.home.softoutfit.model.Demand;
import com.home.softoutfit.model.DemandData;
import com.home.softoutfit.model.PublishDemand;
import com.home.softoutfit.model.Style;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.FileUtils;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PublishDemandActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    private LinearLayout mLlyApartment;
    private LinearLayout mLlyStyle;
    private LinearLayout mLlyUploadApartmentImage;
    private LinearLayout mLlyBudget;
    private LinearLayout mLlyContainer;
    private Toolbar mToolbar;
    private ImageView mIvApartment;
    private TextView mTvApartmentImage;
    private TextView mTvApartment;
    private TextView mTvStyle;
    private TextView mTvBudget;
    private TextView mTvAreaUnit;
    private EditText mEtTitle;
    private EditText mEtArea;
    private EditText mEtAddress;
    private EditText mEtContent;

    /**
     * Option lists filled by initSuccessfulListener and handed to the picker activities as
     * parcelable extras; they are created in onCreate before demandInit so the response has
     * somewhere to addAll into.
     */
    private ArrayList<Apartment> mApartments;
    private ArrayList<Style> mStyles;
    private ArrayList<Budget> mBudgets;
    /**
     * Current picks taken from onActivityResult; each stays null until its picker returns
     * RESULT_OK, and checkInput refuses to submit while mCurrUri is null.
     */
    private ArrayList<Style> mCurrStyles;
    private Budget mCurrBudget;
    private Apartment mCurrApartment;
    private Uri mCurrUri = null;

    private Demand mDemand;
    private Handler mHandler;

    /**
     * Request codes that tell onActivityResult which picker returned; REQUEST_DEMAND_INIT is used
     * instead as a Message what value for handleMessage.
     */
    private static final int REQUEST_APARTMENT = 0;
    private static final int REQUEST_LOCAL = 1;
    private static final int REQUEST_STYLE = 2;
    private static final int REQUEST_BUDGET = 3;
    private static final int REQUEST_DEMAND_INIT = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_demand);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "发布需求");
        // Html.fromHtml renders the unit as "m" with a superscript 2.
        mTvAreaUnit.setText(Html.fromHtml("m<sup><font size=\"10\">2</font></sup>"));//显示带上标的单位
        mApartments = new ArrayList<>();
        mStyles = new ArrayList<>();
        mBudgets = new ArrayList<>();
        // Messages posted to this handler run handleMessage on the main thread, because the
        // activity is the handler's callback.
        mHandler = new Handler(getMainLooper(), this);
        // Called after the three lists exist, because the success listener appends to them.
        demandInit();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_publishDemand);
        mTvAreaUnit = (TextView) findViewById(R.id.tv_publishDemand_areaUnit);
        mLlyApartment = (LinearLayout) findViewById(R.id.lly_publishDemand_apartment);
        mTvApartment = (TextView) findViewById(R.id.tv_publishDemand_apartment);
        mLlyStyle = (LinearLayout) findViewById(R.id.lly_publishDemand_style);
        mTvStyle = (TextView) findViewById(R.id.tv_publishDemand_style);
        mLlyUploadApartmentImage = (LinearLayout) findViewById(R.id.lly_publishDemand_uploadApartmentImage);
        mIvApartment = (ImageView) findViewById(R.id.iv_publishDemand_apartment);
        mTvApartmentImage = (TextView) findViewById(R.id.tv_publishDemand_apartmentImage);
        mLlyBudget = (LinearLayout) findViewById(R.id.lly_publishDemand_budget);
        mTvBudget = (TextView) findViewById(R.id.tv_publishDemand_budget);
        mEtTitle = (EditText) findViewById(R.id.et_publishDemand_title);
        mEtArea = (EditText) findViewById(R.id.et_publishDemand_area);
        mEtAddress = (EditText) findViewById(R.id.et_publishDemand_address);
        mEtContent = (EditText) findViewById(R.id.et_publishDemand_content);
        mLlyContainer = (LinearLayout) findViewById(R.id.lly_publishDemand_container);
        mLlyApartment.setOnClickListener(this);
        mLlyStyle.setOnClickListener(this);
        mLlyUploadApartmentImage.setOnClickListener(this);
        mLlyBudget.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_publish_demand, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result = true;
        // Home closes the screen. Commit submits only when checkInput passes and otherwise returns
        // false, leaving the screen open with the toast shown. Other items go to the superclass.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.publishDemand_commit) {
            if (checkInput()) {
                publishDemand();
            } else {
                result = false;
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each picker receives its full option list under the same extra key it uses to send back
        // its result.
        switch (v.getId()) {
            case R.id.lly_publishDemand_style:
                intent = new Intent(this, StyleActivity.class);
                //传递数据
                intent.putParcelableArrayListExtra("type_styles", mStyles);
                startActivityForResult(intent, REQUEST_STYLE);
                break;
            case R.id.lly_publishDemand_budget:
                intent = new Intent(this, BudgetActivity.class);
                //传递数据
                intent.putParcelableArrayListExtra("type_budget", mBudgets);
                startActivityForResult(intent, REQUEST_BUDGET);

                break;
            case R.id.lly_publishDemand_uploadApartmentImage:
                // Opens the system picker over external images; the result carries a content Uri
                // in getData().
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//点击上传图片事件
                startActivityForResult(intent, REQUEST_LOCAL);
                break;
            case R.id.lly_publishDemand_apartment:
                intent = new Intent(this, ApartmentActivity.class);
                //传递数据
                intent.putParcelableArrayListExtra("type_apartments", mApartments);
                startActivityForResult(intent, REQUEST_APARTMENT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 监听 resultCode 和 requestCode 进行后续事件处理
        //RESULT_OK 正常响应    requestCode 标识是由哪个 activity 返回的
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_APARTMENT:
                    mCurrApartment = data.getParcelableExtra("type_apartments");
                    mTvApartment.setText(mCurrApartment.apartment_name);
                    break;
                case REQUEST_LOCAL:
                    mCurrUri = data.getData();
                    // Loads a 48 by 48 thumbnail of the chosen image. The hint text becomes
                    // INVISIBLE rather than GONE, so the row keeps its layout.
                    Picasso.with(this).load(mCurrUri).resize(48, 48).into(mIvApartment);
                    mTvApartmentImage.setVisibility(View.INVISIBLE);
                    break;
                case REQUEST_STYLE:
                    mCurrStyles = data.getParcelableArrayListExtra("type_styles");//获取style Activity 返回的数据
                    // Joins the picked style names, each followed by ";", so styles A and B
                    // display as "A;B;".
                    StringBuilder sb = new StringBuilder();
                    for (Style style : mCurrStyles) {
                        sb.append(style.style_name).append(";");
                    }
                    mTvStyle.setText(sb.toString());
                    break;
                case REQUEST_BUDGET:
                    mCurrBudget = data.getParcelableExtra("type_budget");
                    mTvBudget.setText(mCurrBudget.budget_name);
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks fields in a fixed order and toasts only the first one missing, returning true only
     * when all pass. The picker rows are checked through their displayed text, which is set only
     * by onActivityResult.
     */
    private boolean checkInput() {
        boolean valid = false;
        if (TextUtils.isEmpty(mEtTitle.getText())) {
            ToastUtils.show(this, "请输入标题");
        } else if (TextUtils.isEmpty(mEtArea.getText())) {
            ToastUtils.show(this, "请输入面积");
        } else if (TextUtils.isEmpty(mTvApartment.getText())) {
            ToastUtils.show(this, "请选择户型");
        } else if (TextUtils.isEmpty(mTvStyle.getText())) {
            ToastUtils.show(this, "请选择风格");
        } else if (mCurrUri == null) {
            ToastUtils.show(this, "请选择户型图");
        } else if (TextUtils.isEmpty(mEtAddress.getText())) {
            ToastUtils.show(this, "请输入所在小区");
        } else if (TextUtils.isEmpty(mTvBudget.getText())) {
            ToastUtils.show(this, "请选择预算");
        } else if (TextUtils.isEmpty(mEtContent.getText())) {
            ToastUtils.show(this, "请输入详细需求");
        } else {
            valid = true;
        }
        return valid;
    }

    //发布需求
    private void publishDemand() {
        ProgressDialogUtils.show(this, "正在发送...");

        // Joins style ids with trailing commas; the substring then drops the last comma. Ids 3 and
        // 7 give "3,7,", then "3,7", and are sent as "[3,7]".
        StringBuilder styleid = new StringBuilder();
        for (Style s : mCurrStyles) {
            styleid.append(s.style_id).append(",");
        }
        AjaxParams params = new AjaxParams();
        String subStrStyle = TextUtils.substring(styleid, 0, styleid.length() - 1);//截取字段，移除最后的逗号
        params.put("name", mEtTitle.getText().toString());
        params.put("area", mEtArea.getText().toString());
        // A missing apartment or budget pick is sent as an empty string rather than omitted.
        params.put("apartmentType", mCurrApartment == null ? "" : mCurrApartment.apartment_id);
        params.put("styleIds", "[" + subStrStyle + "]");
        params.put("address", mEtAddress.getText().toString());
        params.put("budgetType", mCurrBudget == null ? "" : mCurrBudget.budget_id);
        params.put("content", mEtContent.getText().toString());
        // Publishing sends mod 1 with act 37, while demandInit sends mod 1 with act 38 to the same
        // endpoint.
        params.put("mod", "1");
        params.put("act", "37");
        try {
            // Resolves the content Uri to a file path. If the file is not found, the progress
            // dialog is dismissed, the image prompt is toasted and the method returns without
            // sending anything.
            File file = new File(FileUtils.getRealPathFromURI(this, mCurrUri));

            params.put("apartmentImage", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ProgressDialogUtils.dismiss();
            ToastUtils.show(this, "请选择户型图");
            return;
        }
        FinalHttp finalHttp = new FinalHttp();
        // Attaches the cookie stored in preferences to this request.
        finalHttp.addHeader("Cookie", PreferenceUtils.getCookie(this));
        finalHttp.post("https://api.demo-service.example/index.php/api/main", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                ProgressDialogUtils.dismiss();
                Gson gson = new Gson();
                PublishDemand publishDemand = gson.fromJson(s, PublishDemand.class);
                if (TextUtils.equals(publishDemand.status, "1")) {
                    ToastUtils.show(PublishDemandActivity.this, "发布成功");
                    finish();
                } else {
                    ToastUtils.show(PublishDemandActivity.this, publishDemand.info);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ProgressDialogUtils.dismiss();
                ToastUtils.show(PublishDemandActivity.this, "发送失败");
            }
        });

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case REQUEST_DEMAND_INIT:
                demandInit();
                break;
        }
        return true;
    }

    /**
     * Shows a progress dialog and builds a Volley GsonRequest whose sorted parameter map is handed
     * to doPost; the two listeners below close the dialog.
     */
    public void demandInit() {
        ProgressDialogUtils.show(this, "初始化需求...");
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "38");
        GsonRequest<DemandData> request = new GsonRequest<>("https://api.demo-service.example/index.php/api/main", DemandData.class, params, initSuccessfulListener(), iniErrorListener());
        doPost(request);
    }

    private Response.Listener<DemandData> initSuccessfulListener() {
        return new Response.Listener<DemandData>() {
            @Override
            public void onResponse(DemandData response) {
                // On status "1" the option lists are appended from the response and the form
                // container becomes visible; on any other status the container is left as is and
                // the server's info text is toasted.
                if (TextUtils.equals(response.status, "1")) {
                    ProgressDialogUtils.dismiss();
                    mDemand = response.data;
                    mApartments.addAll(mDemand.apartment);
                    mStyles.addAll(response.data.style);
                    mBudgets.addAll(response.data.budget);
                    mLlyContainer.setVisibility(View.VISIBLE);

                } else {
                    ProgressDialogUtils.dismiss();
                    ToastUtils.show(PublishDemandActivity.this, response.info);
                }
            }
        };
    }

    private Response.ErrorListener iniErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.dismiss();
                ToastUtils.show(PublishDemandActivity.this, "网络错误");
            }
        };
    }
}
