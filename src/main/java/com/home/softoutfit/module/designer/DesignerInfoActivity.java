/*
 * Shows one designer's profile screen, filled from three kinds of POST requests to the same
 * endpoint, each told apart by its mod and act parameters. onCreate reads designer_id and
 * designer_sex from the intent extras and requests the profile. The profile listener stores the
 * DesignerInfo, sets up sharing and calls initData, which fills the views and wires the follow,
 * booking and contact buttons. initData also fills a grid of style tags and requests the plans for
 * the first style. Tapping a tag requests that style's plans, which replace the contents of
 * mListPlan shown by PlanImageAdapter, while the follow button posts a request whose listener
 * flips is_attention and its label.
 */
package com.home.softoutfit.module.designer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.ExpendedGridView;
import com.home.softoutfit.model.DesignerInfo;
import com.home.softoutfit.model.DesignerInfoData;
import com.home.softoutfit.model.DesignerPlanItem;
import com.home.softoutfit.model.DesignerPlanItemData;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.model.Styles;
import com.home.softoutfit.module.LoginActivity;
import com.home.softoutfit.module.home.DEBaseAdapter;
import com.home.softoutfit.module.home.PhoneDialogFragment;
import com.home.softoutfit.module.home.PlanDetailActivity;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.LoginHintUtils;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ShareUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class DesignerInfoActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private TextView tv_designer_name, tv_designer_company, tv_designer_position,
            tv_range, tv_works_count, tv_contact_designer, tv_style, tv_order_designer;
    /**
     * designer_id is sent with every request and compared with the logged-in user's id before
     * booking; designerSex only picks the sex icon in initData.
     */
    private String designer_id, designerSex;
    private ImageView iv_designer_photo, iv_designer_sex, iv_designer_check,
            iv_designer_range;
    /**
     * Stays null until the first profile response arrives; initData and every click handler it
     * installs read and change this object.
     */
    private DesignerInfo designerInfo;
    private TextView tv_designer_workYear;
    private static final String Tag = "DesignerInfoActivity";
    private TextView tv_fans_count;
    private TextView range, style;
    private TextView tv_designer_description;
    private LinearLayout ll_designer_info_info;
    private TextView attention;
    private TextAdapter textAdapter;
    private PlanImageAdapter planImageAdapter;
    private ImageAdapter imageAdapter;
    private ExpendedGridView gv_designer_style;
    /**
     * True until initData runs, so onResume shows the loading dialog only while the profile has
     * not yet been shown.
     */
    private boolean isFirstLoad = true;
    private ExpendedGridView gvDesignerImage;
    private ExpendedGridView gv_plan_image;
    private List<DesignerPlanItem> mListPlan;
    /**
     * Sent as pageIndex when a style tag is tapped; nothing in this class changes it from 1.
     */
    private int stylePageIndex = 1;
    private LinearLayout ll_order,ll_plans;
    /**
     * Reset to true on each profile response; the first TextAdapter.getView call after that marks
     * tag 0 as selected and clears the flag.
     */
    private boolean isFirstText=true;


    /**
     * The profile listener loads the designer's name and portrait into this controller through
     * ShareUtils, and the share menu item opens its panel.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.designer_info);
        initView();
        // Set before onResume runs, so the loading dialog appears on the first resume, after the
        // profile request has been queued.
        isFirstLoad = true;
        ToolbarUtils.show(this, mToolbar, true, "设计师");
        // Callers must supply both keys; designerSex is later dereferenced with equals, so a
        // missing designer_sex extra would throw in initData.
        Bundle bundle = getIntent().getExtras();
        designer_id = bundle.getString("designer_id");
        designerSex = bundle.getString("designer_sex");
        getData(designer_id);
        // initView must run first because it creates mListPlan. This adapter and
        // styleSuccessfulListener share that same list instance, so it must never be reassigned,
        // only cleared and refilled.
        planImageAdapter = new PlanImageAdapter(this, mListPlan);
        gv_plan_image.setAdapter(planImageAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstLoad) {
            ProgressDialogCommon.loading(getSupportFragmentManager());
        }

    }

    /**
     * Must run after setContentView so the lookups find the inflated views; it also creates
     * mListPlan, which the plan adapter in onCreate needs.
     */
    public void initView() {
        ll_designer_info_info = (LinearLayout) findViewById(R.id.ll_designer_info_info);
        mToolbar = (Toolbar) findViewById(R.id.toolBar_designer_info);
        gvDesignerImage = (ExpendedGridView) findViewById(R.id.gv_designer_image);
        iv_designer_photo = (ImageView) findViewById(R.id.iv_designer_photo);
        tv_designer_name = (TextView) findViewById(R.id.tv_designer_name);
        iv_designer_sex = (ImageView) findViewById(R.id.iv_designer_sex);
        iv_designer_check = (ImageView) findViewById(R.id.iv_designer_check);
        iv_designer_range = (ImageView) findViewById(R.id.iv_designer_range);
        attention = (TextView) findViewById(R.id.attention);
        tv_designer_company = (TextView) findViewById(R.id.tv_designer_company);
        tv_designer_position = (TextView) findViewById(R.id.tv_designer_position);

        tv_designer_workYear = (TextView) findViewById(R.id.tv_designer_workYear);
        tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);
        tv_order_designer = (TextView) findViewById(R.id.tv_order_designer);
        tv_contact_designer = (TextView) findViewById(R.id.tv_contact_designer);
        tv_range = (TextView) findViewById(R.id.tv_range);
        tv_style = (TextView) findViewById(R.id.tv_style);
        tv_designer_description = (TextView) findViewById(R.id.tv_designer_description);
        tv_works_count = (TextView) findViewById(R.id.tv_works_count);
        gv_designer_style = (ExpendedGridView) findViewById(R.id.gv_designer_style);
        gv_plan_image = (ExpendedGridView) findViewById(R.id.gv_plan_image);
        ll_order = (LinearLayout) findViewById(R.id.ll_order);
        ll_plans = (LinearLayout) findViewById(R.id.ll_plans);
        range = (TextView) findViewById(R.id.range);
        style = (TextView) findViewById(R.id.style);
        mListPlan = new ArrayList<DesignerPlanItem>();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * act 21 is the profile request; its result goes to successfulListener, and errorListener
     * handles failures.
     */
    private void getData(String designer_id) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mod", "1");
        params.put("act", "21");
        params.put("designer_id", designer_id);
        GsonRequest<DesignerInfoData> gsonRequest = new GsonRequest<DesignerInfoData>("https://api.interior.example/index.php/api/main",
                DesignerInfoData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    /**
     * A response with null data only shows the server's info text; otherwise the data is kept in
     * designerInfo, which every later step reads.
     */
    public Response.Listener<DesignerInfoData> successfulListener() {
        return new Response.Listener<DesignerInfoData>() {

            @Override
            public void onResponse(DesignerInfoData response) {
                ProgressDialogCommon.dismissLoading();
                // Resetting this lets the rebuilt tag grid mark its first tag as selected again.
                isFirstText = true;
                Log.w(Tag, response.status + ": " + response.info);
                if (response.data == null) {

                    ToastUtils.show(DesignerInfoActivity.this, response.info);
                } else {
                    designerInfo = response.data;
                    ShareUtils.share(DesignerInfoActivity.this, mController, designerInfo.designer_name, designerInfo.designer_portrait);
                    initData();

                }
            }
        };
    }

    /**
     * Runs each time a request is built (profile, style list, follow), so the loading dialog is
     * dismissed at that moment; the listener itself comes from BaseActivity.
     */
    @Override
    protected Response.ErrorListener errorListener() {
        ProgressDialogCommon.dismissLoading();
        return super.errorListener();
    }


    //分享
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_designer_info, menu);
        // Returning true lets the inflated menu, including the share item, be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, the share item opens the share panel, and any other item goes to
        // the base class, whose result is returned.
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case R.id.ic_share:
                mController.openShare(this, false);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Runs once per profile response and changes designerInfo in place (padding the image list,
     * filling an empty position) before binding it to views.
     */
    public void initData() {

        isFirstLoad = false;

        // 填充 案例作品
        if (designerInfo.designer_images.size() < 8) {
            // The size is read once because the list grows inside the loop; for 3 images, 8 - 3 =
            // 5 entries are added to reach 8, whereas recomputing 8 - size() on each pass would
            // stop after 3 additions.
            int tempSize = designerInfo.designer_images.size();
            for (int i = 0; i < 8 - tempSize; i++) {
                designerInfo.designer_images.add("9999");
            }
        }
        ll_designer_info_info.setBackgroundResource(R.color.white);
        // The padded list backs the grid, so it always shows at least 8 cells, the extra ones
        // loading the padding string as their image path.
        imageAdapter = new ImageAdapter(this, designerInfo.designer_images);
        gvDesignerImage.setAdapter(imageAdapter);

        textAdapter = new TextAdapter(this, designerInfo.works.styles);
        gv_designer_style.setAdapter(textAdapter);

        // Only the first style's plans are requested at first, page 1; a designer with no styles
        // gets no plan request.
        if (designerInfo.works.styles.size() > 0)
            getStyleList("1", designerInfo.works.styles.get(0).style_id);


        // 头像
        Picasso.with(this).load(designerInfo.designer_portrait)
                .resize(300, 300)
                .placeholder(R.mipmap.ic_map_designer_unload)
                .into(iv_designer_photo);
        tv_designer_name.setText(designerInfo.designer_name);
        // Sex value 1 and 2 choose the two icons; any other value leaves the image view as the
        // layout set it.
        if (designerSex.equals("1")) {
            iv_designer_sex.setImageResource(R.mipmap.ic_sex_women);
        } else if (designerSex.equals("2")) {
            iv_designer_sex.setImageResource(R.mipmap.ic_sex_men);
        }
        if (designerInfo.equals(null)) {

        } else {
            // 公司
            if (designerInfo.company != null && !designerInfo.company.isEmpty())
                tv_designer_company.setText(designerInfo.company);
            else tv_designer_company.setText("无公司");

            // 职位
            if ("".equals(designerInfo.position)) {
                designerInfo.position = "无职称";
            }
        }
        tv_designer_position.setText(designerInfo.position);
        tv_designer_workYear.setText("从业" + designerInfo.workYear + "年");
        tv_fans_count.setText("粉丝:" + designerInfo.fans_count);
        // The label follows is_attention, where 0 and 1 are the only values that set text.
        changeAttention(designerInfo.is_attention);
        attention.setBackgroundResource(R.drawable.attention_bg);
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in gets the login hint and no request is sent;
                // otherwise the follow request is posted and the label is refreshed from the
                // current is_attention, which attentionSuccessfulListener flips when the response
                // succeeds.
                if (!PreferenceUtils.isLogin(DesignerInfoActivity.this)) {
                    LoginHintUtils.hint(DesignerInfoActivity.this);
                } else {
                    attentionDesigner();
                    // 改变关注信息
                    changeAttention(designerInfo.is_attention);

                }
            }
        });
        tv_order_designer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logged-in users booking themselves get a message instead; other logged-in users
                // open OrderDesignerActivity with designer_id, and users who are not logged in go
                // straight to LoginActivity.
                if (PreferenceUtils.isLogin(DesignerInfoActivity.this)) {
                    if (PreferenceUtils.getUserId(DesignerInfoActivity.this).equals(designer_id)) {

                        ToastUtils.show(DesignerInfoActivity.this, "设计师不能预约自己");

                    } else {
                        Intent intent = new Intent(DesignerInfoActivity.this, OrderDesignerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("designer_id", designer_id);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(DesignerInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                }


            }
        });
        range.setText("服务范围:");
        tv_range.setText(designerInfo.service_range);
        style.setText("擅长风格:");
        tv_style.setText(designerInfo.beGoodAt_style);
        tv_designer_description.setText(designerInfo.designer_description);
        tv_works_count.setText("案例作品(" + designerInfo.works.works_count + "套）");
        tv_contact_designer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the designer's mobile number from the loaded profile.
                PhoneDialogFragment dialogFragment = PhoneDialogFragment.newInstance(designerInfo.mobile);
                dialogFragment.show(getSupportFragmentManager(), "");
            }
        });

        // The button texts and backgrounds are set here rather than in initView, so these controls
        // take their final look only once the profile has loaded.
        tv_order_designer.setText("预约设计");
        tv_order_designer.setBackgroundResource(R.drawable.order_designer_bg);
        tv_contact_designer.setText("联系设计师");
        tv_contact_designer.setBackgroundResource(R.drawable.contant_designer_bg);
        iv_designer_check.setBackgroundResource(R.mipmap.ic_designer_check);
        iv_designer_range.setBackgroundResource(R.mipmap.ic_designer_rank);
        ll_order.setBackgroundResource(R.color.background);
        ll_plans.setBackgroundResource(R.color.background);


    }

    /**
     * The int is compared through its string form; states other than 0 and 1 leave the label text
     * unchanged.
     */
    public void changeAttention(int state) {
        if (String.valueOf(state).equals("0")) {

            attention.setText("未关注");

        } else if (String.valueOf(state).equals("1")) {

            attention.setText("关注");
        }

    }

    //	获取设计师作品列表接口
    public void getStyleList(String index, String style_id) {

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mod", "1");
        params.put("act", "22");
        params.put("pageIndex", index);
        params.put("pageCount", "10");
        params.put("designer_id", designer_id);
        params.put("style_id", style_id);

        GsonRequest<DesignerPlanItemData> gsonRequest = new GsonRequest<DesignerPlanItemData>("https://api.interior.example/index.php/api/main",
                DesignerPlanItemData.class, params, styleSuccessfulListener(), errorListener());

        doPost(gsonRequest);
    }

    public Response.Listener<DesignerPlanItemData> styleSuccessfulListener() {
        return new Response.Listener<DesignerPlanItemData>() {

            @Override
            public void onResponse(DesignerPlanItemData response) {

                ProgressDialogCommon.dismissLoading();
                // Status 0 only shows the server's info; any other status is treated as success
                // and expects non-null data for addAll.
                if (String.valueOf(response.status).equals("0")) {
                    ToastUtils.show(DesignerInfoActivity.this, response.info);
                } else {
                    // Each response replaces the whole list rather than appending, so the grid
                    // only ever shows the last page received.
                    mListPlan.clear();
                    mListPlan.addAll(response.data);
                    planImageAdapter.notifyDataSetChanged();


                }
            }
        };
    }

    //关注设计师
    public void attentionDesigner() {

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mod", "1");
        params.put("act", "40");
        params.put("designer_id", designer_id);

        GsonRequest<NonData> gsonRequest = new GsonRequest<NonData>("https://api.interior.example/index.php/api/main",
                NonData.class, params, attentionSuccessfulListener(), errorListener());
        doPost(gsonRequest);
    }

    public Response.Listener<NonData> attentionSuccessfulListener() {
        return new Response.Listener<NonData>() {

            @Override
            public void onResponse(NonData response) {

                ProgressDialogCommon.dismissLoading();
                // A null data field only shows the server's info text.
                if (response.data == null) {
                    ToastUtils.show(DesignerInfoActivity.this, response.info);
                } else {
                    // Only status 1 flips the state: 0 becomes 1 and 1 becomes 0, with the label
                    // and a toast updated to match; any other status changes nothing.
                    if (response.status.equals("1")) {


                        if (String.valueOf(designerInfo.is_attention).equals("0")) {

                            designerInfo.is_attention = 1;
                            attention.setText("关注");
                            ToastUtils.show(DesignerInfoActivity.this, "关注成功");

                        } else if (String.valueOf(designerInfo.is_attention).equals("1")) {

                            designerInfo.is_attention = 0;
                            attention.setText("未关注");
                            ToastUtils.show(DesignerInfoActivity.this, "取消成功");
                        }
                    }
                }
            }
        };
    }

    //风格标签列表
    public class TextAdapter extends DEBaseAdapter<Styles> {
        /**
         * Each Styles entry carries a selected flag that decides its highlight, and a tap on a tag
         * loads that style's plans.
         */
        public TextAdapter(Context context, List<Styles> list) {
            super(context, list);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so the text, colors and click listener are set again on
            // every call to match the current item.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.designer_text_item, null);
            }
            final TextView tv_designer_text_item = (TextView) convertView.findViewById(R.id.tv_designer_text_item);
            final Styles style = list.get(position);
            tv_designer_text_item.setText(list.get(position).style_name);
            if (list.get(position).selected) {
                tv_designer_text_item.setBackgroundResource(R.color.orange);
                tv_designer_text_item.setTextColor(Color.WHITE);
            } else {
                tv_designer_text_item.setBackgroundResource(R.drawable.setbar_bg);
                tv_designer_text_item.setTextColor(Color.BLACK);
            }

            tv_designer_text_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every flag is cleared before the tapped style is marked, so at most one tag
                    // stays highlighted after a tap.
                    Iterator<Styles> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().selected = false;
                    }
                    style.selected = true;
                    notifyDataSetChanged();
                    // The request uses stylePageIndex and the tapped style's id; its response
                    // replaces the plan grid's contents.
                    getStyleList(""+stylePageIndex,list.get(position).style_id);

                }
            });
            // getView only runs when the list has items, so index 0 exists; because this runs
            // after the colors were chosen, the first tag is drawn highlighted on the next redraw.
            if(isFirstText==true)
            {
                list.get(0).selected=true;
                isFirstText=false;
            }
            return convertView;
        }
    }

    /**
     * Grid of the plans for the selected style. It is backed by mListPlan.
     */
    public class PlanImageAdapter extends DEBaseAdapter<DesignerPlanItem> {
        public PlanImageAdapter(Context context, List<DesignerPlanItem> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.designer_plan_image_item, null);
            }
            ImageView iv_designer_image_item = (ImageView) convertView.findViewById(R.id.iv_designer_plan_image_item);

            Picasso.with(context).load(list.get(position).plan_image)
                    .resize(200, 200)
                    .placeholder(R.mipmap.ic_default_loading)
                    .into(iv_designer_image_item);
            iv_designer_image_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DesignerInfoActivity.this, PlanDetailActivity.class);
                    intent.putExtra("plan_id", list.get(position).plan_id);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    //设计师作品信息
    public class ImageAdapter extends DEBaseAdapter<String> {
        public ImageAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.designer_image_item, null);
            }
            ImageView iv_designer_image_item = (ImageView) convertView.findViewById(R.id.iv_designer_image_item);
            Picasso.with(context).load(list.get(position))
                    .resize(200, 200)
                    .placeholder(R.mipmap.ic_designer_unload_bg)
                    .into(iv_designer_image_item);
            return convertView;
        }
    }
}
