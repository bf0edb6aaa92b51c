/*
 * Shows one whole plan. onCreate reads the plan id and an optional booking price from the
 * launching Intent, builds the views and posts a detail request. Its success listener stores the
 * plan, its designer, its sub-plans and the favourite flag, then calls updateUI to fill the
 * screen. The sub-plans live in one list shared with SpaceAdapter, and whichever entry has
 * isSelected set drives the large plan image, the total price, the comment and click counts, and
 * the plan-image click. The options menu toggles the favourite through a second request and opens
 * the Umeng share panel, whose content updateUI prepares.
 */
package com.home.softoutfit.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.Designer;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.model.Plan;
import com.home.softoutfit.model.PlanDetail;
import com.home.softoutfit.model.PlanDetailData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.LoginHintUtils;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ShareUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * 整体方案详情
 */
public class PlanDetailActivity extends BaseActivity {

    /**
     * Intent extra keys: PLAN_ID and BOOKING_PRICE are read in onCreate, and all three are written
     * when the next screens are started.
     */
    public static final String PLAN_ID = "plan_id";
    public static final String PLAN_DETAIL = "plan_detail";
    public static final String BOOKING_PRICE = "booking_price";
    // 头部工具栏
    private Toolbar mToolbar;
    // 设计师头像
    private ImageView mIvDesignerPortrait;
    // 设计师姓名
    private TextView mTvDesignerName;
    // 方案图片
    private ImageView mIvPlanImage;
    // 创建时间
    private TextView mTvCreateDate;
    // 搭配总价
    private TextView mTvTotalPrice;
    // 评论数
    private TextView mTvCommentNum;
    // 点击数
    private TextView mTvClickNum;
    // 户型
    private TextView mTvApartment;
    // 色彩
    private TextView mTvColor;
    // 面积
    private TextView mTvArea;
    // 风格
    private TextView mTvStyle;
    // 整体方案名称
    private TextView mTvPlanName;
    // 整体方案描述
    private TextView mTvPlanDesc;
    // 空间分类
    private RecyclerView mRvSpace;
    // 确认预订价格
    private TextView mTvBookingPrice;
    // 定金预算
    private TextView mTvBudgetOrder;
    // 预订按钮
    private Button mBtnBooking;
    // 整体方案详情视图容器
    private RelativeLayout mRlyContainer;

    // 方案id
    private String plan_id;
    // 方案详情实例
    private PlanDetail mPlanDetail;
    // 设计师实例
    private Designer mDesigner;
    // 分享控制实例
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    // 分享图片
    private String mShareImage;
    // 分享内容
    private String mShareContent;
    // 空间分类适配器
    private SpaceAdapter mSpaceAdapter;
    /**
     * Sub-plans from the detail response. The same list instance is handed to SpaceAdapter, so
     * isSelected flags set by the adapter are seen by the plan-image click handler here.
     */
    private List<Plan> mPlans;
    // 当前收藏状态
    private String mCurrCollect;
    // 收藏菜单项
    private MenuItem mMenuCollect;
    //预订价格
    private String mBookingPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail);

        // Both extras may be absent. A null booking price is later filled from the server
        // response, while a price passed in by the Intent is kept over the server one.
        plan_id = getIntent().getStringExtra(PLAN_ID);
        mBookingPrice = getIntent().getStringExtra(BOOKING_PRICE);
        // Views must be found before the toolbar is set up and before any response can reach
        // updateUI.
        initView();

        ToolbarUtils.show(this, mToolbar, true, "整体方案");

        // The request is asynchronous, and updateUI sets the detail container visible only once
        // data has arrived.
        getPlanDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plan_detail, menu);
        // On the first build mCurrCollect is still null, so the icon from the menu resource stays.
        // The success listener calls invalidateOptionsMenu so this runs again with the server
        // flag, where "0" picks the outlined star and any other value picks the filled star.
        mMenuCollect = menu.findItem(R.id.planDetail_collect);
        // 收藏图标
        if (mCurrCollect != null) {
            if (TextUtils.equals(mCurrCollect, "0")) {
                mMenuCollect.setIcon(R.mipmap.ic_star_border_white);
            } else {
                mMenuCollect.setIcon(R.mipmap.ic_star_black);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();

        // Up navigation finishes the screen and still passes the item to the superclass, whose
        // result is returned.
        if (id == android.R.id.home) {
            finish();
            ret = super.onOptionsItemSelected(item);
        } else if (id == R.id.planDetail_collect) {
            // This only sends the request; the icon and mCurrCollect change in
            // collectSuccessfulListener once the server answers.
            planCollect();
        } else if (id == R.id.planDetail_share) {
            // Opens sharing with the text and image that ShareUtils.share was given in updateUI.
            mController.openShare(this, false);
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFristInto comes from the base class. When it is set, a loading dialog is shown, which
        // updateUI or the failure branches dismiss.
        if (isFristInto) {
            ProgressDialogCommon.loading(getSupportFragmentManager());
        }
    }

    /**
     * 获取整体方案详情数据
     */
    private void getPlanDetail() {
        // The parameters, kept in key order by the TreeMap, are posted through GsonRequest and the
        // reply is parsed into PlanDetailData.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "29");
        params.put("plan_id", plan_id);

        // A fresh list is made for each request, so a repeated call does not append sub-plans to
        // old ones. SpaceAdapter receives this instance in updateUI.
        mPlans = new ArrayList<>();

        GsonRequest<PlanDetailData> gsonRequest = new GsonRequest<>("https://api.homestyle.example/index.php/api/main",
                PlanDetailData.class, params,
                successfulListener(),
                errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<PlanDetailData> successfulListener() {
        return new Response.Listener<PlanDetailData>() {
            @Override
            public void onResponse(PlanDetailData response) {
                // Only status "1" counts as success. Any other value dismisses the loading dialog
                // and shows the server's info text.
                if (TextUtils.equals(response.status, "1")) {
                    if (response.data.sub_plan != null) {
                        mPlans.addAll(response.data.sub_plan);
                    }
                    mPlanDetail = response.data;
                    mDesigner = mPlanDetail.designer_info;
                    mCurrCollect = response.data.is_favorite;
                    // A price passed in by the Intent is kept; the response's booking_price is
                    // used only when none was given.
                    if (mBookingPrice == null) {
                        mBookingPrice = response.data.booking_price;
                    }
                    // Rebuilds the options menu so onCreateOptionsMenu picks the star icon for the
                    // fresh favourite flag.
                    invalidateOptionsMenu();

                    updateUI();
                } else {
                    ProgressDialogCommon.dismissLoading();
                    ToastUtils.show(PlanDetailActivity.this, response.info);
                }
            }
        };
    }

    /**
     * Serves both the detail and the favourite request. A network failure hides the loading dialog
     * and shows a network-error toast.
     */
    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
                ToastUtils.show(PlanDetailActivity.this, "网络错误");
            }
        };
    }

    /**
     * 收藏方案
     */
    private void planCollect() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "54");
        params.put("plan_id", plan_id);

        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.homestyle.example/index.php/api/main",
                NonData.class, params,
                collectSuccessfulListener(),
                errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<NonData> collectSuccessfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                if (TextUtils.equals(response.status, "1")) {
                    // The request carries no desired state, so the local flag is flipped on
                    // success: "0" becomes "1" with the filled star, and any other value becomes
                    // "0" with the outlined star. A non-success status leaves both the icon and
                    // the flag unchanged.
                    if (TextUtils.equals(mCurrCollect, "0")) {
                        mMenuCollect.setIcon(R.mipmap.ic_star_black);
                        mCurrCollect = "1";
                        ToastUtils.show(PlanDetailActivity.this, "已收藏");
                    } else {
                        mMenuCollect.setIcon(R.mipmap.ic_star_border_white);
                        mCurrCollect = "0";
                        ToastUtils.show(PlanDetailActivity.this, "已取消收藏");
                    }
                } else {
                    ToastUtils.show(PlanDetailActivity.this, response.info);
                }
            }
        };
    }

    /**
     * 更新界面UI
     */
    private void updateUI() {
        // 设计师头像
        Picasso.with(this)
                .load(mDesigner.designer_portrait)
                .placeholder(R.mipmap.ic_default_loading)
                .into(mIvDesignerPortrait);

        // 设计师姓名
        mTvDesignerName.setText(mPlanDetail.designer_info.designer_name);
        // 创建时间
        mTvCreateDate.setText(mPlanDetail.create_date);
        // 整体方案名称
        mTvPlanName.setText(mPlanDetail.parent_plan_name);
        // 户型
        mTvApartment.setText(mPlanDetail.apartment_name);
        // 色彩
        mTvColor.setText(mPlanDetail.color);
        // 定金预算
        mTvBudgetOrder.setText("￥" + mPlanDetail.total_price);
        // 面积
        mTvArea.setText(mPlanDetail.area);
        // 预订价
        mTvBookingPrice.setText("￥" + mBookingPrice);
        // 风格
        mTvStyle.setText(mPlanDetail.style_name);
        // 方案描述
        if (mPlanDetail.parent_content != null) {
            // In the replacement string the escaped backslash makes the newline literal, so each
            // pair of carriage returns becomes one line break. For example, "a\r\rb" shows a and b
            // on separate lines. A null description leaves the text view untouched.
            String desc = mPlanDetail.parent_content.replaceAll("\r\r", "\\\n");
            mTvPlanDesc.setText(desc);
        }

        // The first sub-plan starts selected, which makes SpaceAdapter fill the large image and
        // the price views on its first bind, and its image becomes the share picture. With no
        // sub-plans nothing is selected and mShareImage stays null.
        if (mPlans.size() > 0) {
            mPlans.get(0).isSelected = true;
            mShareImage = mPlans.get(0).plan_image;
        }
        mSpaceAdapter = new SpaceAdapter(mPlans);
        mRvSpace.setAdapter(mSpaceAdapter);

        // Share text joins name, apartment, style, area and colour with commas. For example,
        // "Loft", "2 rooms", "Modern", "90", "White" gives "Loft,2 rooms,Modern,90,White", and a
        // null field appends "null".
        StringBuilder builder = new StringBuilder();
        builder.append(mPlanDetail.parent_plan_name).append(",");
        builder.append(mPlanDetail.apartment_name).append(",");
        builder.append(mPlanDetail.style_name).append(",");
        builder.append(mPlanDetail.area).append(",");
        builder.append(mPlanDetail.color);
        mShareContent = builder.toString();
        // Hands the text and image to the share controller used by the share menu item.
        ShareUtils.share(this, mController, mShareContent, mShareImage);

        // The success path ends loading here, after every view is filled, and only then shows the
        // detail container.
        ProgressDialogCommon.dismissLoading();
        mRlyContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化其他View
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_planDetail);
        mIvDesignerPortrait = (ImageView) findViewById(R.id.iv_planDetail_designerPortrait);
        mTvDesignerName = (TextView) findViewById(R.id.tv_planDetail_designerName);
        mIvPlanImage = (ImageView) findViewById(R.id.iv_planDetail_planImage);
        mTvCreateDate = (TextView) findViewById(R.id.tv_planDetail_createDate);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_planDetail_totalPrice);
        mTvCommentNum = (TextView) findViewById(R.id.tv_planDetail_commentNum);
        mTvClickNum = (TextView) findViewById(R.id.tv_planDetail_clickNum);
        mTvApartment = (TextView) findViewById(R.id.tv_planDetail_apartment);
        mTvColor = (TextView) findViewById(R.id.tv_planDetail_color);
        mTvArea = (TextView) findViewById(R.id.tv_planDetail_area);
        mTvStyle = (TextView) findViewById(R.id.tv_planDetail_style);
        mTvPlanName = (TextView) findViewById(R.id.tv_planDetail_planName);
        mTvPlanDesc = (TextView) findViewById(R.id.tv_planDetail_planDesc);
        mRvSpace = (RecyclerView) findViewById(R.id.rv_apartment);
        mTvBookingPrice = (TextView) findViewById(R.id.tv_planDetail_bookingPrice);
        mTvBudgetOrder = (TextView) findViewById(R.id.tv_planDetail_budgetOrder);
        mBtnBooking = (Button) findViewById(R.id.btn_planDetail_booking);
        mRlyContainer = (RelativeLayout) findViewById(R.id.rly_planDetail_container);

        // The space thumbnails are laid out in one horizontal row.
        mRvSpace.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mIvPlanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PlanDetailActivity.this, MatchPlanDetailActivity.class);
                // Passes the id of the selected sub-plan. If none is selected, no PLAN_ID extra is
                // added.
                for (Plan plan : mPlans) {
                    if (plan.isSelected) {
                        i.putExtra(PLAN_ID, plan.plan_id);
                        break;
                    }
                }
                // The whole detail object travels as an extra, so the next screen needs no second
                // detail request for it.
                i.putExtra(PlanDetailActivity.PLAN_DETAIL, mPlanDetail);
                i.putExtra(BOOKING_PRICE, mBookingPrice);
                startActivity(i);
            }
        });

        mBtnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking requires login; otherwise a login hint is shown and nothing is started.
                if (!PreferenceUtils.isLogin(PlanDetailActivity.this)) {
                    LoginHintUtils.hint(PlanDetailActivity.this);
                } else {
                    Intent i = new Intent(PlanDetailActivity.this, BookingBalanceActivity.class);
                    i.putExtra(PLAN_DETAIL, mPlanDetail);
                    i.putExtra(BOOKING_PRICE, mBookingPrice);
                    i.putExtra("type_order", 2);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * 空间分类适配器
     */
    private class SpaceAdapter extends RecyclerView.Adapter<SpaceAdapter.SpaceViewHolder> {
        /**
         * This is the same list instance as the activity's mPlans, so selection changes are shared
         * between the two.
         */
        private List<Plan> mPlans;

        public SpaceAdapter(List<Plan> plans) {
            mPlans = plans;
        }

        @Override
        public SpaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_space, parent, false);
            return new SpaceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SpaceViewHolder holder, int position) {
            final Plan plan = mPlans.get(position);

            // The thumbnail is resized to 100 by 100 before it is displayed.
            Picasso.with(PlanDetailActivity.this)
                    .load(plan.plan_image)
                    .placeholder(R.mipmap.ic_default_loading)
                    .resize(100, 100)
                    .into(holder.ivSpaceImage);
            holder.tvSpaceName.setText(plan.space_name);

            // Binding the selected row also updates the activity's large plan image, total price,
            // comment count and click count. These header views therefore follow whichever row is
            // selected each time that row is bound.
            if (plan.isSelected) {
                holder.flySpaceImage.setSelected(true);
                holder.tvSpaceName.setSelected(true);

                Picasso.with(PlanDetailActivity.this)
                        .load(plan.plan_image)
                        .placeholder(R.mipmap.ic_default_loading)
                        .into(mIvPlanImage);
                mTvTotalPrice.setText("搭配总价：￥" + plan.total_price);
                mTvCommentNum.setText(plan.comment_num);
                mTvClickNum.setText(plan.click_num);
            } else {
                holder.flySpaceImage.setSelected(false);
                holder.tvSpaceName.setSelected(false);
            }

            // A tap clears isSelected on every plan, selects this one and rebinds all rows.
            // Afterwards exactly one row is highlighted, and rebinding it refreshes the header
            // views.
            holder.flySpaceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Iterator<Plan> iterator = mPlans.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().isSelected = false;
                    }
                    plan.isSelected = true;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPlans.size();
        }

        public class SpaceViewHolder extends RecyclerView.ViewHolder {
            // 空间分类图片
            public ImageView ivSpaceImage;
            // 空间分类名称
            public TextView tvSpaceName;
            private FrameLayout flySpaceImage;

            public SpaceViewHolder(View view) {
                super(view);
                ivSpaceImage = (ImageView) view.findViewById(R.id.iv_planDetail_spaceImage);
                tvSpaceName = (TextView) view.findViewById(R.id.tv_planDetail_spaceName);
                flySpaceImage = (FrameLayout) view.findViewById(R.id.fly_spaceImage);

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Umeng SSO sign-in started from sharing returns here. The handler registered for this
        // request code, if there is one, completes the authorisation.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
