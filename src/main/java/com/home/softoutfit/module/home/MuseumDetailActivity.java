/*
 * Shows one museum's details, fetched by the id passed in the launching intent. onCreate reads the
 * id, binds the views and sends a single request. The success listener stores the result in
 * mMuseumDetail and calls updateUI, which fills the text fields, builds the image pager with one
 * indicator per image and reveals the container. Tapping the phone row opens a PhoneDialogFragment
 * with the stored phone number. The pager listener keeps the indicator matching the current page
 * selected.
 */
package com.home.softoutfit.module.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.MuseumDetail;
import com.home.softoutfit.model.MuseumDetailData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 体验馆详情
 */
public class MuseumDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the museum id.
     */
    public final static String MUSEUM_ID = "museum_id";

    private Toolbar mToolbar;
    private TextView mTvName;
    private TextView mTvAddress;
    private TextView mTvPhone;
    private TextView mTvRange;
    private TextView mTvDesc;
    private TextView mTvStyle;
    private LinearLayout mLlyPhone;
    private LinearLayout mLlyContainer;
    private AutoScrollViewPager mViewPager;
    private LinearLayout mLlyIndicator;

    /**
     * Read once in onCreate and sent as the id request parameter.
     */
    private String mMuseumId;
    /**
     * Filled in updateUI; used both as the pager adapter's data and as the count of indicator
     * views.
     */
    private List<String> mImageUrls;
    /**
     * Set by the success listener before updateUI runs; the phone row click reads its phone field.
     */
    private MuseumDetail mMuseumDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_museum_detail);

        mMuseumId = getIntent().getStringExtra(MUSEUM_ID);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "体验馆详情");
        mImageUrls = new ArrayList<>();
        getMuseumDetail();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        mToolbar = (Toolbar) findViewById(R.id.toolBar_museumDetail);
        mTvName = (TextView) findViewById(R.id.tv_museumDetail_name);
        mTvAddress = (TextView) findViewById(R.id.tv_museumDetail_address);
        mTvPhone = (TextView) findViewById(R.id.tv_museumDetail_phone);
        mTvRange = (TextView) findViewById(R.id.tv_museumDetail_range);
        mTvDesc = (TextView) findViewById(R.id.tv_museumDetail_desc);
        mTvStyle = (TextView) findViewById(R.id.tv_museumDetail_style);
        mLlyPhone = (LinearLayout) findViewById(R.id.lly_museumDetail_phone);
        mLlyContainer = (LinearLayout) findViewById(R.id.lly_museumDetail_container);
        mViewPager = (AutoScrollViewPager) findViewById(R.id.viewPager_museumDetail_image);
        mLlyIndicator = (LinearLayout) findViewById(R.id.lly_museumDetail_indicator);

        mLlyPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number comes from the detail object stored by the success listener.
                PhoneDialogFragment phoneDialogFragment = PhoneDialogFragment.newInstance(mMuseumDetail.phone);
                phoneDialogFragment.show(getSupportFragmentManager(),"");
            }
        });

        // ViewPager 滑动监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All indicators are cleared before the new one is selected, so exactly one stays
                // highlighted. This relies on child i of mLlyIndicator matching page i, as
                // updateUI adds them in image order.
                for(int i=0;i<mLlyIndicator.getChildCount();i++){
                    mLlyIndicator.getChildAt(i).setSelected(false);
                }
                mLlyIndicator.getChildAt(position).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 刷新UI
     */
    private void updateUI(MuseumDetail museumDetail){
        mTvName.setText(museumDetail.museum_name);
        mTvAddress.setText(museumDetail.museum_address);
        mTvRange.setText(museumDetail.sales_range);
        mTvPhone.setText(museumDetail.phone);
        mTvDesc.setText(museumDetail.museum_description);
        mTvStyle.setText(museumDetail.product_style);
        // Appends the response's image URLs to the list the pager adapter receives.
        mImageUrls.addAll(museumDetail.museum_images);

        // 当图片数目大于0时，才进行动态添加
        if(mImageUrls.size()>0){
            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageUrls);
            mViewPager.setAdapter(imagePagerAdapter);
            for(int i=0;i<mImageUrls.size();i++){
                // One indicator view is inflated per image and added in the same order as the
                // pages.
                TextView textView = (TextView) getLayoutInflater().inflate(R.layout.banner_indicator,null);
                mLlyIndicator.addView(textView);
            }
            // Marks the first indicator selected to match the page shown at start, before any page
            // change is reported.
            mLlyIndicator.getChildAt(0).setSelected(true);
            mViewPager.startAutoScroll();
        }
        // The details container is revealed only after the fields have been filled.
        mLlyContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same loading-dialog behaviour as the list screen: it is shown when the inherited
        // isFristInto flag is set and dismissed by either listener.
        if(isFristInto){
            ProgressDialogCommon.loading(getSupportFragmentManager());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 请求体验馆详情
     */
    private void getMuseumDetail(){
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod","1");
        params.put("act","11");
        params.put("id",mMuseumId);
        GsonRequest<MuseumDetailData> gsonRequest = new GsonRequest<>(
                "https://api.home-service.example/index.php/api/main",
                MuseumDetailData.class,
                params,
                successfulListener(),
                errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<MuseumDetailData> successfulListener(){
        return new Response.Listener<MuseumDetailData>() {
            @Override
            public void onResponse(MuseumDetailData response) {
                ProgressDialogCommon.dismissLoading();
                // On any other status, the server's info text is shown and updateUI, which reveals
                // the container, does not run.
                if (TextUtils.equals(response.status, "1")) {
                    mMuseumDetail = response.data;
                    updateUI(response.data);
                } else {
                    ToastUtils.show(MuseumDetailActivity.this, response.info);
                }
            }
        };
    }


    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only dismisses the loading dialog; no message is shown and no
                // retry is made.
                ProgressDialogCommon.dismissLoading();
            }
        };
    }
}
