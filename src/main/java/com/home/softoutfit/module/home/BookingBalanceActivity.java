/*
 * Runs the deposit payment for one plan in up to two server steps. In plan mode onCreate fills the
 * views from the PlanDetail extra and mOrderId stays null, so the first tap posts act 72 and its
 * reply chains straight into pay. In order mode onCreate posts act 72 with the order_id at once to
 * load the order, and a tap goes straight to pay. mOrderId is the state that tells the two paths
 * apart.
 */
package com.home.softoutfit.module.home;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.DepositOrderData;
import com.home.softoutfit.model.PayOrder;
import com.home.softoutfit.model.PlanDetail;
import com.home.softoutfit.model.WXPayData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.TreeMap;

/**
 * 预订定金: the plan and its deposit; pay makes (or reuses) the deposit order on the server and sends
 * the WeChat pay request. type_order 2 comes with plan_detail and booking_price, 3 with the order_id
 * of an order and its pay_status (5 unpaid, 4 paid).
 */
public class BookingBalanceActivity extends BaseActivity implements View.OnClickListener {
    private static final String URL = "https://api.example/index.php/api/main";
    private static final int TYPE_ORDER_PLAN = 2;
    private static final int TYPE_ORDER_PAY = 3;
    /**
     * Only pay_status 4 hides the pay button; any other value, or a missing extra read as 0, keeps
     * it.
     */
    private static final int PAY_STATUS_PAID = 4;

    private PlanDetail mPlanDetail;
    private String mBookingPrice;
    /**
     * Null until an order is known; set from the intent in order mode or from the act 72 reply,
     * and whether it is null picks the path in onClick and postOrder.
     */
    private String mOrderId;

    private ImageView mIvPlan;
    private TextView mTvName;
    private TextView mTvInfo;
    private TextView mTvPrice;
    private TextView mTvStatus;
    private Button mBtnPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_balance);
        ToolbarUtils.show(this, (Toolbar) findViewById(R.id.toolBar_bookingBalance), true, "预订方案");
        mIvPlan = (ImageView) findViewById(R.id.iv_bookingBalance_plan);
        mTvName = (TextView) findViewById(R.id.tv_bookingBalance_name);
        mTvInfo = (TextView) findViewById(R.id.tv_bookingBalance_info);
        mTvPrice = (TextView) findViewById(R.id.tv_bookingBalance_price);
        mTvStatus = (TextView) findViewById(R.id.tv_bookingBalance_status);
        mBtnPay = (Button) findViewById(R.id.btn_bookingBalance_pay);
        mBtnPay.setOnClickListener(this);

        // A missing type_order defaults to TYPE_ORDER_PLAN, so only an explicit 3 enters order
        // mode.
        if (getIntent().getIntExtra("type_order", TYPE_ORDER_PLAN) == TYPE_ORDER_PAY) {
            mOrderId = getIntent().getStringExtra("order_id");
            if (getIntent().getIntExtra("pay_status", 0) == PAY_STATUS_PAID) {
                mBtnPay.setVisibility(View.GONE);
            }
            TreeMap<String, String> params = new TreeMap<>();
            params.put("order_id", mOrderId);
            postOrder(params);
        } else {
            // Plan mode needs both extras; mPlanDetail is dereferenced right below.
            mPlanDetail = (PlanDetail) getIntent().getSerializableExtra("plan_detail");
            mBookingPrice = getIntent().getStringExtra("booking_price");
            Picasso.with(this).load(mPlanDetail.parent_plan_image).placeholder(R.mipmap.ic_default_loading).into(mIvPlan);
            mTvName.setText(mPlanDetail.parent_plan_name);
            mTvInfo.setText(mPlanDetail.apartment_name + " " + mPlanDetail.style_name + " " + mPlanDetail.area
                    + "㎡  总价￥" + mPlanDetail.total_price);
            mTvPrice.setText("定金￥" + mBookingPrice);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed in the reply that ends the chain: the failure branch of act 72
        // or the reply of act 73.
        ProgressDialogUtils.show(this);
        if (mOrderId == null) {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("plan_id", mPlanDetail.parent_plan_id);
            params.put("price", mBookingPrice);
            postOrder(params);
        } else {
            pay();
        }
    }

    // act 72: the deposit order of a plan (made, or the unpaid one reused), or the order of order_id
    private void postOrder(TreeMap<String, String> params) {
        params.put("mod", "1");
        params.put("act", "72");
        doPost(new GsonRequest<>(URL, DepositOrderData.class, params, new Response.Listener<DepositOrderData>() {
            @Override
            public void onResponse(DepositOrderData response) {
                if (!TextUtils.equals(response.status, "1")) {
                    ProgressDialogUtils.dismiss();
                    ToastUtils.show(BookingBalanceActivity.this, response.info);
                    return;
                }
                PayOrder order = response.data;
                // Read before mOrderId is overwritten: true only when a tap created the order, so
                // an order loaded in onCreate is shown but not paid.
                boolean paying = mOrderId == null;
                // From here on a second tap skips act 72 and goes straight to pay with this id.
                mOrderId = order.id;
                Picasso.with(BookingBalanceActivity.this).load(order.plan_image)
                        .placeholder(R.mipmap.ic_default_loading).into(mIvPlan);
                mTvName.setText(order.plan_name);
                mTvInfo.setText("订单号 " + order.order_no);
                mTvPrice.setText("定金￥" + order.price);
                // Only pay_time "0" reads as unpaid; any other value, including null, reads as
                // paid.
                mTvStatus.setText(TextUtils.equals(order.pay_time, "0") ? "未支付" : "已支付");
                // On this path the dialog stays open because pay dismisses it.
                if (paying) {
                    pay();
                }
            }
        }, errorListener()));
    }

    // act 73: the WeChat prepay parameters of the order, handed to WeChat
    private void pay() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "73");
        params.put("order_id", mOrderId);
        doPost(new GsonRequest<>(URL, WXPayData.class, params, new Response.Listener<WXPayData>() {
            @Override
            public void onResponse(WXPayData response) {
                // Dismissed before the status check so both outcomes close the dialog.
                ProgressDialogUtils.dismiss();
                if (!TextUtils.equals(response.status, "1")) {
                    ToastUtils.show(BookingBalanceActivity.this, response.info);
                    return;
                }
                // Registers with the appId from the reply, then sends the PayReq itself, whose
                // fields all come from the server.
                IWXAPI api = WXAPIFactory.createWXAPI(BookingBalanceActivity.this, response.data.appId);
                api.registerApp(response.data.appId);
                api.sendReq(response.data);
            }
        }, errorListener()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
