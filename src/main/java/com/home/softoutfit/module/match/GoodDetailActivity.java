/*
 * Shows one good's detail page for the id passed in the GOOD_ID extra. It posts a request for the
 * detail and, on success, fills an auto-scrolling square image pager, the name, price, property
 * lines and a list of detail images, then reveals the hidden container. The collect menu item
 * toggles the collected state by posting a second request, then flips the star icon and
 * mCurrCollect locally when the server answers status "1". updateUI also hands the property text
 * and first image to ShareUtils for mController, whose share panel the share item opens.
 * onActivityResult passes single sign-on results back to the social library.
 */
package com.home.softoutfit.module.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.ExpendedListView;
import com.home.softoutfit.model.GoodDetail;
import com.home.softoutfit.model.GoodDetailData;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.DisplayUtils;
import com.home.softoutfit.util.ShareUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.List;
import java.util.TreeMap;

public class GoodDetailActivity extends BaseActivity {


    /**
     * Intent extra key carrying the good's id as a String; GoodAdapter sets it when it starts this
     * screen.
     */
    public static final String GOOD_ID = "good_id";
    private Toolbar mToolbar;
    private AutoScrollViewPager mVpGood;
    private TextView mTvGoodName;
    private TextView mTvGoodPrice;
    private TextView mTvGoodProperties;
    private ExpendedListView mLvGoodDetail;
    private LinearLayout mLlyContainer;

    private String mGoodId;
    private String mShareUrl;
    private String mShareContent;
    private String mShareImage;
    private MenuItem mMenuCollect;
    /**
     * Collected state as a string, null until the detail arrives; "0" means not collected.
     */
    private String mCurrCollect;

    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);
        // Read before the request is sent, since getGoodDetail and collect both send mGoodId as
        // goodsId.
        mGoodId = getIntent().getStringExtra(GOOD_ID);
        // Views are looked up right after setContentView, and the toolbar setup on the next line
        // needs the mToolbar found here.
        initView();
        ToolbarUtils.show(this, mToolbar, true, "单品详情");

        getGoodDetail();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_good_detail, menu);
        // The star follows mCurrCollect once the detail has come; "0" means not collected, and
        // any other value shows the filled star. The collect listener flips it from then on.
        mMenuCollect = menu.findItem(R.id.goodDetail_collect);
        if (mCurrCollect != null) {
            if (TextUtils.equals(mCurrCollect, "0")) {
                mMenuCollect.setIcon(R.mipmap.ic_star_border_white);
            } else {
                mMenuCollect.setIcon(R.mipmap.ic_star_black);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.goodDetail_collect) {
            collect();
        } else if (id == R.id.goodDetail_share) {
            // The share panel uses whatever content ShareUtils.share set in updateUI, so before
            // the detail loads it has none of this good's text or image.
            mController.openShare(GoodDetailActivity.this, false);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isFristInto comes from BaseActivity; when it is set, the loading dialog is shown here
        // and is closed by either the success listener or the error listener.
        if (isFristInto) {
            ProgressDialogCommon.loading(getSupportFragmentManager());
        }
    }

    private void getGoodDetail() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "18");
        params.put("goodsId", mGoodId);
        GsonRequest<GoodDetailData> gsonRequest = new GsonRequest<>(
            "https://api.example-store.example/index.php/api/main", GoodDetailData.class,
            params, successfulListener(), errorListener());
        // Asynchronous; the result arrives in successfulListener or errorListener.
        doPost(gsonRequest);
    }

    private Response.Listener<GoodDetailData> successfulListener() {
        return new Response.Listener<GoodDetailData>() {
            @Override
            public void onResponse(GoodDetailData response) {
                // Only status "1" fills the page and reveals the container. Any other status
                // closes the loading dialog and shows the server's info text.
                if (TextUtils.equals(response.status, "1")) {
                    updateUI(response.data);
                    mCurrCollect = response.data.is_collect;
                    // mCurrCollect keeps this for collect() to flip; the menu shows it.
                    invalidateOptionsMenu();
                    ProgressDialogCommon.dismissLoading();
                    mLlyContainer.setVisibility(View.VISIBLE);
                } else {
                    ProgressDialogCommon.dismissLoading();
                    ToastUtils.show(GoodDetailActivity.this, response.info);
                }
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
            }
        };
    }

    /**
     * The request carries no target state. The response listener mirrors a toggle by flipping
     * mCurrCollect itself.
     */
    private void collect() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "56");
        params.put("goodsId", mGoodId);
        GsonRequest<NonData> gsonRequest = new GsonRequest<>(
            "https://api.example-store.example/index.php/api/main", NonData.class, params,
            collectSuccessfulListener(), errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<NonData> collectSuccessfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                if (TextUtils.equals(response.status, "1")) {
                    // Example: mCurrCollect "0" becomes "1" with the filled star. "1", or any
                    // other value that is not "0" (including null if the detail never loaded),
                    // becomes "0" with the outlined star.
                    if (TextUtils.equals(mCurrCollect, "0")) {
                        // mMenuCollect is set in onCreateOptionsMenu, so this relies on the menu
                        // having been created before the response arrives.
                        mMenuCollect.setIcon(R.mipmap.ic_star_black);
                        mCurrCollect = "1";
                        ToastUtils.show(GoodDetailActivity.this, "已收藏");
                    } else {
                        mMenuCollect.setIcon(R.mipmap.ic_star_border_white);
                        mCurrCollect = "0";
                        ToastUtils.show(GoodDetailActivity.this, "已取消收藏");
                    }
                } else {
                    ToastUtils.show(GoodDetailActivity.this, response.info);
                }
            }
        };
    }


    /**
     * Sets up each section from the response in turn. goods_image must hold at least one URL,
     * because the share image is goods_image.get(0).
     */
    private void updateUI(GoodDetail data) {
        GoodImagePagerAdapter imagePagerAdapter = new GoodImagePagerAdapter
            (getSupportFragmentManager(), data.goods_image);
        mVpGood.setAdapter(imagePagerAdapter);
        mVpGood.startAutoScroll();
        mTvGoodName.setText(data.goods_name);
        // Price text is the yuan sign followed by the server's price string, for example "￥199".
        mTvGoodPrice.setText("￥" + data.goods_price);

        // Each property is followed by a newline, so ["cotton", "blue"] gives "cotton\nblue\n"
        // with a trailing newline. The same text is reused below as the share content.
        StringBuffer buffer = new StringBuffer();
        for (String attr : data.properties) {
            buffer.append(attr + "\n");
        }
        mTvGoodProperties.setText(buffer.toString());

        GoodDetailAdapter detailAdapter = new GoodDetailAdapter(data.details_image);
        mLvGoodDetail.setAdapter(detailAdapter);

        mShareContent = buffer.toString();
        mShareImage = data.goods_image.get(0);

        ShareUtils.share(this, mController, mShareContent, mShareImage);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_goodDetail);
        mVpGood = (AutoScrollViewPager) findViewById(R.id.vp_good);
        mTvGoodName = (TextView) findViewById(R.id.tv_goodDetail_goodName);
        mTvGoodPrice = (TextView) findViewById(R.id.tv_goodDetail_goodPrice);
        mTvGoodProperties = (TextView) findViewById(R.id.tv_goodDetail_properties);
        mLvGoodDetail = (ExpendedListView) findViewById(R.id.lv_goodDetail_goodDetail);
        mLlyContainer = (LinearLayout) findViewById(R.id.lly_goodDetail_container);
        // The screen width in pixels is used as the pager height, making the pager square; on a
        // 1080-pixel-wide screen it is 1080 by 1080.
        int height = DisplayUtils.getMetrics(this).widthPixels;
        // LinearLayout params, so the pager's parent in the layout must be a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup
            .LayoutParams.MATCH_PARENT, height);
        mVpGood.setLayoutParams(lp);
        mVpGood.setFocusable(true);
        mVpGood.setFocusableInTouchMode(true);
        mVpGood.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up the SSO handler registered for this request code; results for codes with no
        // handler are ignored here.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Feeds detail image URLs to the ExpendedListView. Resource id 0 is passed because getView
     * inflates its own layout and never uses the ArrayAdapter default.
     */
    private class GoodDetailAdapter extends ArrayAdapter<String> {

        public GoodDetailAdapter(List<String> urls) {
            super(GoodDetailActivity.this, 0, urls);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodDetailViewHolder holder;
            // Only new rows are inflated and get a holder cached in their tag; recycled rows reuse
            // the tagged holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.fragment_good_detail, parent,
                        false);
                holder = new GoodDetailViewHolder();
                holder.ivGoodDetail = (ImageView) convertView.findViewById(R.id.iv_goodDetail);
                convertView.setTag(holder);
            } else {
                holder = (GoodDetailViewHolder) convertView.getTag();
            }

            String url = getItem(position);
            Picasso.with(GoodDetailActivity.this).load(url).into(holder.ivGoodDetail);
            return convertView;
        }
    }

    private class GoodDetailViewHolder {
        public ImageView ivGoodDetail;
    }

    /**
     * Builds one GoodImageFragment per URL. mUrls is the list from the response, and getCount
     * follows its size.
     */
    private class GoodImagePagerAdapter extends FragmentPagerAdapter {

        private List<String> mUrls;

        public GoodImagePagerAdapter(FragmentManager fm, List<String> urls) {
            super(fm);
            mUrls = urls;
        }

        @Override
        public Fragment getItem(int position) {
            return GoodImageFragment.newInstance(mUrls.get(position));
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }
    }
}
