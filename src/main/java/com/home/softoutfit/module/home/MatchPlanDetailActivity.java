/*
 * Shows one plan's details and lets the user like it, open its comments or go on to booking. The
 * plan id, a serialized plan detail and a booking price arrive as intent extras; only the id is
 * sent to the server, and the other two are passed on unchanged when the buy button is tapped.
 * onCreate posts one request whose success listener fills mPlan, mProducts and mIsPraise and then
 * calls updateUI to bind them. The like toggle posts a second request, and on success it flips
 * mIsPraise and changes the displayed count by one, without fetching the plan again.
 */
package com.home.softoutfit.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.ExpendedGridView;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.model.Plan;
import com.home.softoutfit.model.PlanDetail;
import com.home.softoutfit.model.Product;
import com.home.softoutfit.model.ProductData;
import com.home.softoutfit.module.match.GoodDetailActivity;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MatchPlanDetailActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar mToolbar;
    private ImageView mIvPlanImage;
    private TextView mTvPlanName, mTvTotalPrice, mTvCommentNum, mTvPlanDesc, mTvPraiseNum;
    private ExpendedGridView mLvProduct;
    private List<Product> mProducts;
    private ScrollView mScrollView;
    private LinearLayout mLlyPraise, mLlyContainer, mLlyComment;
    private Button mBtnBuy;
    private ImageView mIvPraise;
    /**
     * mIsPraise holds the like state as the text "true" or "false". It is first set from the plan
     * reply and is flipped only after a like request succeeds.
     */
    private String mPlanId, mIsPraise, mBookingPrice;
    private PlanDetail mPlanDetail;
    private Plan mPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_plan_detail);
        mPlanId = getIntent().getStringExtra("plan_id");
        mPlanDetail = (PlanDetail) getIntent().getSerializableExtra("plan_detail");
        mBookingPrice = getIntent().getStringExtra("booking_price");
        initView();
        ToolbarUtils.show(this, mToolbar, true, "方案详情");

        // Created before the request is posted, because the success listener appends the reply's
        // products to this list and updateUI then wraps it in the adapter.
        mProducts = new ArrayList<>();

        // Query for a single plan, which is identified by the plan_id extra. If that extra was
        // absent, mPlanId is null and it is put into the map as null.
        TreeMap<String ,String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "16");
        params.put("plan_id", mPlanId);
        GsonRequest<ProductData> gsonRequest = new GsonRequest<>("https://api.example/index.php/api/main", ProductData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<ProductData> successfulListener() {
        return new Response.Listener<ProductData>() {
            @Override
            public void onResponse(ProductData response) {
                // Status "1" marks success. Any other status dismisses the loading dialog here and
                // shows the server's info text, because updateUI, which would otherwise dismiss
                // it, is not reached.
                if (TextUtils.equals(response.status, "1")) {
                    mPlan = response.data;
                    // A reply without products leaves the list empty, so the grid is still bound
                    // but shows no rows.
                    if (response.data.products != null) {
                        mProducts.addAll(response.data.products);
                    }
                    // praise() reads this copy to decide which request type to send, and the
                    // praise listener later overwrites it.
                    mIsPraise = response.data.is_praise;
                    updateUI();
                } else {
                    ProgressDialogCommon.dismissLoading();
                    ToastUtils.show(MatchPlanDetailActivity.this, response.info);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading dialog is shown only while the inherited isFristInto flag is set. updateUI,
        // a refused reply or the error listener dismisses it.
        if (isFristInto) {
            ProgressDialogCommon.loading(getSupportFragmentManager());
        }
    }


    /**
     * Only dismisses the dialog. The content container is made visible only in updateUI, so after
     * a failed request it keeps whatever visibility the layout gives it.
     */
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
     * Requires mPlan to be set, so it is called only from the success branch of the plan reply.
     */
    private void updateUI() {
        Picasso.with(this).load(mPlan.plan_image).placeholder(R.mipmap.ic_default_loading).into(mIvPlanImage);
        // The filled icon is shown only for the exact text "true". A null value or any other text
        // shows the outline icon.
        if (TextUtils.equals(mPlan.is_praise, "true")) {
                mIvPraise.setImageResource(R.mipmap.ic_thumb_up_black);
        } else {
            mIvPraise.setImageResource(R.mipmap.ic_thumb_up_white);
        }
        // The praise listener later parses this text back with Integer.parseInt, so the count must
        // arrive as a plain integer string.
        mTvPraiseNum.setText(mPlan.praise_count);
        mTvPlanName.setText(mPlan.plan_name);
        mTvTotalPrice.setText("￥" + mPlan.total_price);
        mTvCommentNum.setText("共" + mPlan.comments_count + "个评论");
        if (mPlan.content != null) {
            // In the replacement string, the backslash escapes the newline that follows it, so
            // each pair of carriage returns becomes one newline. For example, "a\r\rb" is shown as
            // "a\nb".
            String desc = mPlan.content.replaceAll("\r\r", "\\\n");
            mTvPlanDesc.setText(desc);
        }
        // A new adapter is built over the shared mProducts list each time the plan loads.
        ProductAdapter productAdapter = new ProductAdapter(mProducts);
        mLvProduct.setAdapter(productAdapter);

        ProgressDialogCommon.dismissLoading();
        mLlyContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Passes 0 as the layout resource because getView inflates list_item_product itself and never
     * uses the base class's default view.
     */
    private class ProductAdapter extends ArrayAdapter<Product> {
        public ProductAdapter(List<Product> products) {
            super(MatchPlanDetailActivity.this, 0, products);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder viewHolder;
            // Recycled rows keep their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_product, parent, false);
                viewHolder = new ProductViewHolder();

                viewHolder.mIvProductImage = (ImageView) convertView.findViewById(R.id.iv_productImage);
                viewHolder.mTvProductName = (TextView) convertView.findViewById(R.id.tv_productName);
                viewHolder.mTvProductPrice = (TextView) convertView.findViewById(R.id.tv_productPrice);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProductViewHolder) convertView.getTag();
            }

            final Product product = getItem(position);
            Picasso.with(MatchPlanDetailActivity.this).load(product.product_image).placeholder(R.mipmap.ic_default_loading).into(viewHolder.mIvProductImage);
            // The listener is set again on every bind, so that a recycled row opens the product
            // now shown in it rather than the product it showed before.
            viewHolder.mIvProductImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goodDetail = new Intent(MatchPlanDetailActivity.this, GoodDetailActivity.class);
                    goodDetail.putExtra("good_id", product.product_id);
                    startActivity(goodDetail);
                }
            });
            viewHolder.mTvProductName.setText(product.product_name);
            viewHolder.mTvProductPrice.setText("￥" + product.product_price);

            return convertView;
        }
    }

    private class ProductViewHolder {

        public ImageView mIvProductImage;
        public TextView mTvProductName, mTvProductPrice;
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_matchPlanDetail);
        mIvPlanImage = (ImageView) findViewById(R.id.iv_matchPlanDetail_planImage);

        mTvPlanName = (TextView) findViewById(R.id.tv_matchPlanDetail_planName);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_matchPlanDetail_totalPrice);
        mTvCommentNum = (TextView) findViewById(R.id.tv_matchPlanDetail_commentNum);
        mTvPlanDesc = (TextView) findViewById(R.id.tv_matchPlanDetail_planDesc);
        mLvProduct = (ExpendedGridView) findViewById(R.id.rv_matchPlanDetail_product);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        RelativeLayout rly_matchPlanDetail = (RelativeLayout) findViewById(R.id.rly_matchPlanDetail);

        mLlyPraise = (LinearLayout) findViewById(R.id.lly_matchPlanDetail_praise);
        mTvPraiseNum = (TextView) findViewById(R.id.tv_matchPlanDetail_praiseNum);
        mLlyComment = (LinearLayout) findViewById(R.id.lly_matchPlanDetail_planComment);
        mBtnBuy = (Button) findViewById(R.id.btn_matchPlanDetail_buy);
        mIvPraise = (ImageView) findViewById(R.id.iv_matchPlanDetail_praise);
        mLlyContainer = (LinearLayout) findViewById(R.id.lly_matchPlanDetail_container);

        mLlyPraise.setOnClickListener(this);
        mLlyComment.setOnClickListener(this);
        mBtnBuy.setOnClickListener(this);

        mIvPlanImage.setFocusable(true);
        mIvPlanImage.setFocusableInTouchMode(true);
        mIvPlanImage.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess;
        // The toolbar's home button closes this screen; any other menu item falls through to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            isSuccess = true;
        } else {
            isSuccess = super.onOptionsItemSelected(item);
        }
        return isSuccess;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lly_matchPlanDetail_praise:
                praise();

                break;
            // The booking screen gets the detail object and price exactly as this activity
            // received them, not values taken from the plan reply.
            case R.id.btn_matchPlanDetail_buy:
                Intent booking = new Intent(this, BookingBalanceActivity.class);
                booking.putExtra("plan_detail", mPlanDetail);
                booking.putExtra("booking_price", mBookingPrice);
                startActivity(booking);
                break;
            case R.id.lly_matchPlanDetail_planComment:
                Intent comment = new Intent(this, PlanCommentActivity.class);
                comment.putExtra("plan_id", mPlanId);
                startActivity(comment);
                break;
        }
    }

    /**
     * The type is "0" only when mIsPraise is exactly "false"; otherwise it is "1". If the plan
     * reply has not arrived yet, mIsPraise is null and "1" is sent.
     */
    private void praise() {
        TreeMap<String ,String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "55");
        params.put("plan_id", mPlanId);
        String type;
        if (TextUtils.equals(mIsPraise, "false")) {
            type = "0";
        } else {
            type = "1";
        }
        params.put("type", type);
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.example/index.php/api/main", NonData.class, params, praiseSuccessfulListener(), praiseErrorListener());
        doPost(gsonRequest);

    }

    private Response.Listener<NonData> praiseSuccessfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                // The branch tests mIsPraise the same way praise() does, so a success with the
                // text "12" and mIsPraise "false" shows "13" and the filled icon. A non-numeric
                // count text would make parseInt throw.
                if (TextUtils.equals(response.status, "1")) {
                    if (TextUtils.equals(mIsPraise, "false")) {
                        String praiseNum = Integer.parseInt(mTvPraiseNum.getText().toString()) + 1 + "";
                        mTvPraiseNum.setText(praiseNum);
                        mIsPraise = "true";
                        mIvPraise.setImageResource(R.mipmap.ic_thumb_up_black);
                    } else {
                        String praiseNum = Integer.parseInt(mTvPraiseNum.getText().toString()) - 1 + "";
                        mTvPraiseNum.setText(praiseNum);
                        mIsPraise = "false";
                        mIvPraise.setImageResource(R.mipmap.ic_thumb_up_white);
                    }

                } else {
                    ToastUtils.show(MatchPlanDetailActivity.this, response.info);
                }
            }
        };
    }

    private Response.ErrorListener praiseErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }
    
}
