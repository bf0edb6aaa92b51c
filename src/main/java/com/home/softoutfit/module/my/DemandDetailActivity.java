/*
 * Shows one demand's details and, depending on the user's role and whether a designer is set,
 * offers either order handling or grabbing the order. The demand and order ids arrive as intent
 * extras; onCreate binds the views and requests the details with a GsonRequest, and
 * updateOrderDetail fills the screen from the reply. Grabbing the order is a separate POST sent
 * through FinalHttp with the stored cookie, and its reply is parsed with Gson by hand. The loading
 * dialog shown in onResume is dismissed by either detail listener.
 */
package com.home.softoutfit.module.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.model.OrderDetail;
import com.home.softoutfit.model.OrderDetailData;
import com.home.softoutfit.model.Role;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.DateFormatUtils;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;
import com.squareup.picasso.Picasso;

import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 需求详情页面
 */
public class DemandDetailActivity extends BaseActivity {

    /**
     * Intent extra keys a caller must supply; DEMAND_ID is sent in both requests and ORDER_ID is
     * only passed on to OrderDealActivity.
     */
    public static final String DEMAND_ID = "demand_id";
    public static final String ORDER_ID = "order_id";
    private String mDemandId;
    private String mOrderId;

    private Toolbar mToolbar;
    private TextView mTvDemandName;
    private TextView mTvDemandDate;
    private TextView mTvMyName;
    private TextView mTvMyPhone;
    private TextView mTvArea;
    private TextView mTvAreaUnit;
    private TextView mTvApartment;
    private TextView mTVStyle;
    private TextView mTvAddress;
    private TextView mTvBudget;
    private ImageView mIvApartmentImage;
    private TextView mTvContent;
    private ImageView mIvDesignerPortrait;
    private Button mBtnOrderDeal;
    private RelativeLayout mRlyContainer;
    private LinearLayout mLlyRobDesigner;
    private Button mBtnRobOrder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_detail);
        mDemandId = getIntent().getStringExtra(DEMAND_ID);
        mOrderId = getIntent().getStringExtra(ORDER_ID);
        iniView();
        ToolbarUtils.show(this, mToolbar, true, "需求详情");


        getOrderDetail();
    }

    private void iniView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_demandDetail);
        mTvDemandName = (TextView) findViewById(R.id.tv_demandDetail_demandName);
        mTvDemandDate = (TextView) findViewById(R.id.tv_demandDetail_demandDate);
        mTvMyName = (TextView) findViewById(R.id.tv_demandDetail_myName);
        mTvMyPhone = (TextView) findViewById(R.id.tv_demandDetail_myPhone);
        mTvArea = (TextView) findViewById(R.id.tv_demandDetail_area);
        mTvAreaUnit = (TextView) findViewById(R.id.tv_demandDetail_areaUnit);
        mTvApartment = (TextView) findViewById(R.id.tv_demandDetail_apartment);
        mTVStyle = (TextView) findViewById(R.id.tv_demandDetail_style);
        mTvAddress = (TextView) findViewById(R.id.tv_demandDetail_address);
        mTvBudget = (TextView) findViewById(R.id.tv_demandDetail_budget);
        mIvApartmentImage = (ImageView) findViewById(R.id.iv_demandDetail_apartmentImage);
        mTvContent = (TextView) findViewById(R.id.tv_demandDetail_content);
        mIvDesignerPortrait = (ImageView) findViewById(R.id.iv_demandDetail_designerPortrait);
        mBtnOrderDeal = (Button) findViewById(R.id.btn_demandDetail_orderDeal);
        mRlyContainer = (RelativeLayout) findViewById(R.id.rly_demandDetail_container);
        mLlyRobDesigner = (LinearLayout) findViewById(R.id.lly_demandDetail_robDesigner);
        mBtnRobOrder = (Button) findViewById(R.id.btn_demandDetail_robOrder);

        mBtnOrderDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orderDeal = new Intent(DemandDetailActivity.this, OrderDealActivity.class);
                // The "order_id" key equals ORDER_ID, so the same key is used in both activities.
                orderDeal.putExtra("order_id", mOrderId);
                startActivity(orderDeal);
            }
        });

        mBtnRobOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is dismissed in both robOrder callbacks.
                ProgressDialogUtils.show(DemandDetailActivity.this, "正在抢单...");
                robOrder(mDemandId);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFristInto is inherited; the dialog it shows is dismissed in both detail listeners.
        if (isFristInto) {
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
     * 获取订单详情
     */
    private void getOrderDetail() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "42");
        params.put("demandId", mDemandId);

        GsonRequest<OrderDetailData> gsonRequest = new GsonRequest<>(
                "https://api.home.example/index.php/api/main",
                OrderDetailData.class,
                params,
                orderDetailSuccessfulListener(),
                orderDetailErrorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<OrderDetailData> orderDetailSuccessfulListener() {
        return new Response.Listener<OrderDetailData>() {
            @Override
            public void onResponse(OrderDetailData response) {
                ProgressDialogCommon.dismissLoading();
                // Only status "1" fills the screen; otherwise the server's info text is shown and
                // the views stay unfilled.
                if (TextUtils.equals(response.status, "1")) {
                    updateOrderDetail(response.data);
                } else {
                    ToastUtils.show(DemandDetailActivity.this, response.info);
                }
            }
        };
    }

    private Response.ErrorListener orderDetailErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
                ToastUtils.show(DemandDetailActivity.this, "请求失败");
            }
        };
    }

    /**
     * Sets which controls are visible from two inputs: role_type "0" versus any other role, and
     * whether designer_id is empty. Role "0" never sees the rob button; with a designer it sees
     * the portrait row and a "查看进度" button. Other roles see the rob button only while designer_id
     * is empty, and otherwise get the portrait row and a "处理订单" button.
     */
    private void updateOrderDetail(OrderDetail orderDetail) {

        Role role = PreferenceUtils.getRole(this);
        //业主
        if (TextUtils.equals(role.role_type, "0")) {
            // An empty designer_id hides both the designer row and the order button.
            if (TextUtils.equals(orderDetail.designer_id, "")) {
                mLlyRobDesigner.setVisibility(View.GONE);
                mBtnOrderDeal.setVisibility(View.GONE);
            } else {
                mLlyRobDesigner.setVisibility(View.VISIBLE);
                mBtnOrderDeal.setVisibility(View.VISIBLE);
                mBtnOrderDeal.setText("查看进度");

                Picasso.with(this)
                        .load(orderDetail.designer_portrait)
                        .placeholder(R.mipmap.ic_default_portrait)
                        .into(mIvDesignerPortrait);
            }
            mBtnRobOrder.setVisibility(View.GONE);
        } else {
            if (TextUtils.equals(orderDetail.designer_id, "")) {
                mLlyRobDesigner.setVisibility(View.GONE);
                mBtnRobOrder.setVisibility(View.VISIBLE);
                mBtnOrderDeal.setVisibility(View.GONE);
            } else {
                mLlyRobDesigner.setVisibility(View.VISIBLE);
                mBtnRobOrder.setVisibility(View.GONE);
                mBtnOrderDeal.setVisibility(View.VISIBLE);
                mBtnOrderDeal.setText("处理订单");
                Picasso.with(this)
                        .load(orderDetail.designer_portrait)
                        .placeholder(R.mipmap.ic_default_portrait)
                        .into(mIvDesignerPortrait);
            }
        }

        mTvDemandName.setText(orderDetail.name);
        // Appending "000" multiplies the timestamp text by 1000, e.g. "1450000000" becomes
        // "1450000000000", before it is formatted.
        mTvDemandDate.setText(DateFormatUtils.formatDateTime(orderDetail.publish_time + "000"));
        mTvMyName.setText(orderDetail.true_name);
        mTvMyPhone.setText(orderDetail.phone);
        mTvArea.setText(orderDetail.area);
        // Renders the unit as "m" with a superscript 2.
        mTvAreaUnit.setText(Html.fromHtml("m<sup><font size=\"6\">2</font></sup>"));
        mTvApartment.setText(orderDetail.apartment_type);
        mTVStyle.setText(orderDetail.styleIds);
        mTvAddress.setText(orderDetail.address);
        mTvBudget.setText(orderDetail.budget_type);

        // An empty image address skips loading, so the view keeps whatever the layout gives it.
        if (!TextUtils.equals(orderDetail.apartment_image, "")) {
            Picasso.with(this)
                    .load(orderDetail.apartment_image)
                    .placeholder(R.mipmap.ic_default_loading)
                    .resize(100, 100)
                    .into(mIvApartmentImage);
        }
        mTvContent.setText(orderDetail.content);
        // The detail container is made visible only after every field above has been filled.
        mRlyContainer.setVisibility(View.VISIBLE);
    }


    /**
     * 设计师抢单
     *
     * @param demandId 需求订单Id
     */
    private void robOrder(String demandId) {
        // Unlike the detail request, this call sets the session cookie by hand from preferences
        // and reads the raw string reply.
        AjaxParams params = new AjaxParams();
        params.put("mod", "1");
        params.put("act", "43");
        params.put("demandId", demandId);
        FinalHttp http = new FinalHttp();
        http.addHeader("Cookie", PreferenceUtils.getCookie(this));
        http.post("https://api.home.example/index.php/api/main", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                ProgressDialogUtils.dismiss();
                Gson gson = new Gson();
                NonData nonData = gson.fromJson(s, NonData.class);
                // On success only the rob button is hidden; the rest of the screen is not
                // reloaded.
                if (TextUtils.equals(nonData.status, "1")) {
                    ToastUtils.show(DemandDetailActivity.this, "抢单成功");
                    mBtnRobOrder.setVisibility(View.GONE);
                } else {
                    ToastUtils.show(DemandDetailActivity.this, nonData.info);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ProgressDialogUtils.dismiss();
                // The dialog is dismissed before the inherited failure handling and the failure
                // toast.
                super.onFailure(t, errorNo, strMsg);
                ToastUtils.show(DemandDetailActivity.this, "抢单失败");
            }
        });
    }

}
