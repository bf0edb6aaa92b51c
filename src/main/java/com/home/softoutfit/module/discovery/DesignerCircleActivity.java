/*
 * Shows a paged feed of designer posts. Each row has an avatar, name, company, sex icon, relative
 * post time, text, view and comment counts, up to two comment previews and an image grid. onCreate
 * calls initView, binds CommentAdapter to dataList and requests page 1. Each successful response
 * is appended to dataList and the adapter is notified. referAndLoad then wires the pull-to-refresh
 * and load-more listeners. dataList, mCurrPage, hasMore and firstItemId are shared between the
 * response listener, the scroll and refresh listeners and the adapters, and initView must run
 * before any of them because it creates dataList and finds the refresh views.
 */
package com.home.softoutfit.module.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.ExpendedGridView;
import com.home.softoutfit.customview.ExpendedListView;
import com.home.softoutfit.customview.SwipeRefreshLayoutBottom;
import com.home.softoutfit.model.DesignerCircleData;
import com.home.softoutfit.model.DesignerCircleItem;
import com.home.softoutfit.module.home.DEBaseAdapter;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.NetworkUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class DesignerCircleActivity extends BaseActivity {

    private Toolbar mToolbar;
    private ExpendedListView lv_designer_comment;
    private CommentAdapter commentAdapter;
    private ImageAdapter imageAdapter;
    /**
     * Holds every loaded item in display order. It is created in initView and passed to
     * CommentAdapter, emptied by pull-to-refresh and grown by each successful response with status
     * "1".
     */
    private List<DesignerCircleItem> dataList;
    /**
     * Set by each response that carries data and read by the load-more listener; false until a
     * full page has arrived.
     */
    private boolean hasMore = false;
    private SwipeRefreshLayout rf_designer_circle;
    private SwipeRefreshLayoutBottom loader_designer_circle;
    /**
     * Page index sent with the next request. It starts at 1, goes up after a full page and returns
     * to 1 on pull-to-refresh.
     */
    private int mCurrPage = 1;
    /**
     * msg_id of the item at index 0, taken in referAndLoad; the scroll listener compares the top
     * visible row against it.
     */
    private String firstItemId;
    /**
     * Opaque ARGB colour used for the user names in comment previews.
     */
    public static final int SKY_BLUE = 0xFF1CDDBE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrPage = 1;
        setContentView(R.layout.activity_designer_circle);
        // Must come before the adapter is built, because dataList is still null until initView
        // allocates it.
        initView();
        ToolbarUtils.show(this, mToolbar, true, "设计圈");
        commentAdapter = new CommentAdapter(this, dataList);
        lv_designer_comment.setAdapter(commentAdapter);
        // Page size "10" has to match the threshold of 10 in successfulListener, or hasMore would
        // be judged wrongly.
        getData("" + mCurrPage, "10");


    }

    /**
     * Both arguments are strings and go straight into the form parameters. The request is handed
     * to BaseActivity's doPost, and the reply arrives in successfulListener's listener or in the
     * error listener.
     */
    public void getData(String pageIndex, String pageCount) {
        // 请求参数
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mod", "1");
        params.put("act", "44");
        params.put("pageIndex", pageIndex);
        params.put("pageCount", pageCount);

        // 创建请求实例
        GsonRequest<DesignerCircleData> gsonRequest = new GsonRequest<DesignerCircleData>(
                "https://api.shop.example/index.php/api/main",
                DesignerCircleData.class,
                params,
                successfulListener(),
                errorListener()
        );
        doPost(gsonRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected Response.ErrorListener errorListener() {
        // errorListener() is called while getData builds the request, since its result is a
        // constructor argument, so these three steps run at that moment as well as whatever the
        // returned BaseActivity listener does.
        ProgressDialogCommon.dismissLoading();
        rf_designer_circle.setRefreshing(false);
        loader_designer_circle.setRefreshing(false);
        return super.errorListener();
    }

    /**
     * Returns a new listener on each call. The listener first stops the loading dialog and both
     * spinners, whatever the outcome.
     */
    public Response.Listener<DesignerCircleData> successfulListener() {
        return new Response.Listener<DesignerCircleData>() {
            @Override
            public void onResponse(DesignerCircleData response) {
                ProgressDialogCommon.dismissLoading();
                rf_designer_circle.setRefreshing(false);
                loader_designer_circle.setRefreshing(false);
                //暂无数据时的提示信息
                if (response.data == null) {
                    // With no data, only the server's info text is shown; hasMore, mCurrPage and
                    // the listeners are left as they were.
                    ToastUtils.show(DesignerCircleActivity.this, response.info);
                } else {
                    // Another page is assumed when a full page of 10 items comes back. That bumps
                    // mCurrPage so the next load asks for the following page.
                    if (response.data.size() >= 10) {
                        //判断是否存在下一页
                        mCurrPage++;
                        // Example: page 1 returns exactly 10 items, so mCurrPage becomes 2 and the
                        // next load-more sends pageIndex "2". A final page of exactly 10 also
                        // lands here, and the following request then comes back shorter or empty.
                        hasMore = true;
                    } else {
                        // A short page, say 7 items, stops paging without changing mCurrPage until
                        // a pull-to-refresh starts again from page 1.
                        hasMore = false;
                    }

                    // Paging state above is updated before this status check, so a non-"1" status
                    // still moves mCurrPage but adds nothing to the list.
                    if (response.status.equals("1")) {
                        dataList.addAll(response.data);
                        commentAdapter.notifyDataSetChanged();
                    }

                    if (dataList.size() > 0) {
                        // Runs after every successful load that leaves items in the list, so the
                        // scroll and refresh listeners are set again and firstItemId is re-read
                        // each time.
                        referAndLoad();
                    }
                }
            }
        };
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_desigenr_circle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        // The toolbar's home button closes the screen.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            // Opens the publish screen, then still falls through to the superclass, whose return
            // value is used.
            if (id == R.id.add_circle_photo) {
                Intent publishTalk = new Intent(this, DesignerCircleTalkActivity.class);
                startActivity(publishTalk);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Binds the toolbar, the list and both refresh layouts, then allocates dataList.
     */
    public void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_designer_circle);
        lv_designer_comment = (ExpendedListView) findViewById(R.id.lv_designer_comment);
        rf_designer_circle = (SwipeRefreshLayout) findViewById(R.id.rf_designer_circle);
        rf_designer_circle.setColorSchemeColors(0xFF2C80E3);
        // Pull-down stays disabled until referAndLoad's scroll listener turns it on at the top of
        // the list.
        rf_designer_circle.setEnabled(false);
        loader_designer_circle = (SwipeRefreshLayoutBottom) findViewById(R.id.loader_designer_circle);
        loader_designer_circle.setColorSchemeColors(0xFF2C80E3);
        dataList = new ArrayList<>();
    }

    /**
     * 判断刷新和加载
     */
    public void referAndLoad() {
        // Caller guarantees dataList is non-empty, so index 0 exists.
        firstItemId = dataList.get(0).msg_id;
        lv_designer_comment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no items, the enabled state of pull-to-refresh is left untouched.
                if (dataList == null || dataList.size() <= 0) {

                } else {
                    boolean enable = false;
                    //判断第一个是否显示
                    if (dataList.get(firstVisibleItem).msg_id.equals(firstItemId)) {
                        enable = true;
                    } else {
                        enable = false;
                    }
                    rf_designer_circle.setEnabled(enable);
                }
            }
        });
        //下拉刷新监听
        rf_designer_circle.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline: shows a toast and stops the spinner, keeping the current items.
                if (NetworkUtils.networkActive(DesignerCircleActivity.this) == false) {
                    ToastUtils.show(DesignerCircleActivity.this, "请连接网络");
                    rf_designer_circle.setRefreshing(false);
                } else {
                    // The list is emptied first so the fetched first page replaces the old items.
                    dataList.clear();
                    // Paging restarts from the first page, and the response rebuilds hasMore and
                    // firstItemId.
                    mCurrPage = 1;
                    getData("" + mCurrPage, "10");
                }
            }
        });
        //上拉加载监听
        loader_designer_circle.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without a further page, the bottom spinner is simply stopped and no request is
                // sent.
                if (hasMore) {
                    getData("" + mCurrPage, "10");
                } else {
                    loader_designer_circle.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 评论赋值
     */
    public void updateCommentData(DesignerCircleItem designerCircleItem, ViewHolder holder) {
        //头像
        Picasso.with(this)
                .load(designerCircleItem.portrait).resize(300, 300).placeholder(R.mipmap.ic_map_designer_unload).into(holder.cv_designer_circle_head);

        //用户名
        if (designerCircleItem.username == null || designerCircleItem.username.isEmpty()) {
            // Writes the placeholder back into the item itself, so later binds of this item find
            // it already filled.
            designerCircleItem.username = "无用户名";
        }
        // username is guaranteed non-empty here by the check above.
        holder.tv_designer_circle_name.setText(designerCircleItem.username);

        //公司
        if (designerCircleItem.company == null || designerCircleItem.company.isEmpty()) {
            designerCircleItem.company = "无公司";
        }
        holder.tv_designer_circle_company.setText(designerCircleItem.company);

        //性别,1代表男
        if (designerCircleItem.sex.equals("1")) {
            // Only the value "1" selects the male icon; any other value shows the female one.
            holder.iv_designer_circle_sex.setImageResource(R.mipmap.ic_sex_men);
        } else {
            holder.iv_designer_circle_sex.setImageResource(R.mipmap.ic_sex_women);
        }

        //设计圈发送时间
        if (designerCircleItem.publish_time != null && !designerCircleItem.publish_time.isEmpty()) {
            // The '*' in the pattern lets one format call produce both parts, which the split
            // separates. For example, "03-15*09:30" becomes ["03-15", "09:30"].
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd*HH:mm");
            // 时间戳
            Long publishTime = Long.parseLong(designerCircleItem.publish_time) * 1000;
            // publish_time is read as whole seconds since the epoch and scaled to milliseconds;
            // text that is not a number makes parseLong throw NumberFormatException.
            Date publishDate = new Date(publishTime);
            // 当前时间
            Long currentTime = System.currentTimeMillis();
            String publish_timeStr = sdf.format(publishDate);
            // 分割时间
            String[] timeStrArr = publish_timeStr.split("\\*");

            // Elapsed whole seconds. For example, 5400 s gives 5400/60 = 90 and 5400/3600 = 1, so
            // the text is "1 小时以前". 86400 to 172799 s shows "昨天" (24 to 48 hours, not the calendar
            // day), and 172800 s or more shows month-day and time. A publish time ahead of the
            // clock gives a negative value, which also shows "刚刚".
            long elapsedSeconds = (currentTime - publishTime) / 1000;
            // 小于1分钟--------
            if (elapsedSeconds / 60 <= 0) {
                holder.tv_designer_circle_time.setText("刚刚");
            }
            // 大于1分钟小于1小时
            else if (elapsedSeconds / 60 > 0 && elapsedSeconds / 3600 == 0) {
                holder.tv_designer_circle_time.setText(elapsedSeconds / 60 + " 分钟以前");
            }
            // 大于1小时小于一天
            else if (elapsedSeconds / 3600 > 0 && elapsedSeconds / (3600 * 24) == 0) {
                holder.tv_designer_circle_time.setText(elapsedSeconds / 3600 + " 小时以前");
            }
            // 昨天
            else if ((elapsedSeconds / (3600 * 24)) == 1) {
                // timeStrArr[1] is the HH:mm part, for example "昨天 09:30".
                holder.tv_designer_circle_time.setText("昨天 " + timeStrArr[1]);
            }
            // 大于昨天
            else if ((elapsedSeconds / (3600 * 24)) > 1) {
                // Example: 200000 s is 2 full days, so the row shows month-day and time, such as
                // "03-15 09:30".
                holder.tv_designer_circle_time.setText(timeStrArr[0] + " " + timeStrArr[1]);
            }

        }

        //文字
        if (designerCircleItem.content != null && designerCircleItem.content != "") {
            // The empty-text branch matters because rows are reused: without it, a recycled row
            // would keep the previous post's text.
            holder.tv_designer_circle_content.setText(designerCircleItem.content);
        } else {
            holder.tv_designer_circle_content.setText("");
        }

        //查看次数
        holder.tv_designer_circle_see_time.setText(designerCircleItem.click_num);

        //留言评论数
        holder.tv_designer_circle_message_time.setText(designerCircleItem.comment_num + "");


        // Preview rules: no comments hides the block; one comment shows row one only and clears
        // "更多"; two or more show both rows and "更多". Resetting each view covers rows that are
        // reused.
        if (designerCircleItem.comment.size() == 0) {
            holder.ll_designer_circle_comment.setVisibility(View.GONE);
        } else if (designerCircleItem.comment.size() == 1) {
            holder.ll_designer_circle_comment.setVisibility(View.VISIBLE);
            holder.ll_designer_circle_comment_list2.setVisibility(View.GONE);
            holder.tv_circle_comment_more.setText("");
            String useString = designerCircleItem.comment.get(0).user_name + ":" + designerCircleItem.comment.get(0).content;
            int bstart = useString.indexOf(designerCircleItem.comment.get(0).user_name + ":");
            // Example: user_name "Li" and content "hi" give "Li:hi", with bstart 0 and bend 3, so
            // "Li:" is coloured.
            int bend = bstart + (designerCircleItem.comment.get(0).user_name + ":").length();
            SpannableStringBuilder style = new SpannableStringBuilder(useString);
            style.setSpan(new ForegroundColorSpan(SKY_BLUE), bstart, bend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tv_circle_comment_list1_1.setText(style);
        } else if (designerCircleItem.comment.size() > 1) {
            holder.tv_circle_comment_more.setText("更多");
            holder.ll_designer_circle_comment.setVisibility(View.VISIBLE);
            holder.ll_designer_circle_comment_list2.setVisibility(View.VISIBLE);

            String useStringSa_1 = designerCircleItem.comment.get(0).user_name + ":" + designerCircleItem.comment.get(0).content;
            int bstartSa_1 = useStringSa_1.indexOf(designerCircleItem.comment.get(0).user_name + ":");
            int bendSa_1 = bstartSa_1 + (designerCircleItem.comment.get(0).user_name + ":").length();
            SpannableStringBuilder styleSa_1 = new SpannableStringBuilder(useStringSa_1);
            styleSa_1.setSpan(new ForegroundColorSpan(SKY_BLUE), bstartSa_1, bendSa_1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tv_circle_comment_list1_1.setText(styleSa_1);

            // When the second comment's parent id equals the first comment's id, it is shown as a
            // reply, "B回复A:text", with both names coloured; otherwise it is shown as a plain
            // "B:text".
            if (designerCircleItem.comment.get(1).parent_comment_id.equals(designerCircleItem.comment.get(0).comment_id)) {
                String useString2 = designerCircleItem.comment.get(1).user_name + "回复" + designerCircleItem.comment.get(0).user_name + ":" + designerCircleItem.comment.get(1).content;
                // Example: "B回复A:ok" colours B over 0 to 1 and "A:" over 3 to 5, found with
                // indexOf.
                int bstart2 = useString2.indexOf(designerCircleItem.comment.get(1).user_name);
                int bend2 = bstart2 + designerCircleItem.comment.get(1).user_name.length();
                int bstart2_2 = useString2.indexOf(designerCircleItem.comment.get(0).user_name + ":");
                int bend2_2 = bstart2_2 + (designerCircleItem.comment.get(0).user_name + ":").length();
                SpannableStringBuilder style2 = new SpannableStringBuilder(useString2);
                style2.setSpan(new ForegroundColorSpan(SKY_BLUE), bstart2, bend2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style2.setSpan(new ForegroundColorSpan(SKY_BLUE), bstart2_2, bend2_2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.tv_circle_comment_list2_1.setText(style2);
            } else {
                String useString2 = designerCircleItem.comment.get(1).user_name + ":" + designerCircleItem.comment.get(1).content;
                int bstart2 = useString2.indexOf(designerCircleItem.comment.get(1).user_name + ":");
                int bend2 = bstart2 + (designerCircleItem.comment.get(1).user_name + ":").length();
                SpannableStringBuilder style2 = new SpannableStringBuilder(useString2);
                style2.setSpan(new ForegroundColorSpan(SKY_BLUE), bstart2, bend2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.tv_circle_comment_list2_1.setText(style2);
            }
        }

    }

    /**
     * 设计圈赋值
     */
    public void initCommentAdapterView(View convertView, ViewHolder holder) {
        holder.cv_designer_circle_head = (CircleImageView) convertView.findViewById(R.id.cv_designer_circle_head);
        holder.tv_designer_circle_name = (TextView) convertView.findViewById(R.id.tv_designer_circle_name);
        holder.tv_designer_circle_company = (TextView) convertView.findViewById(R.id.tv_designer_circle_company);
        holder.iv_designer_circle_sex = (ImageView) convertView.findViewById(R.id.iv_designer_circle_sex);
        holder.iv_designer_circle_rank = (ImageView) convertView.findViewById(R.id.iv_designer_circle_rank);
        holder.tv_designer_circle_time = (TextView) convertView.findViewById(R.id.tv_designer_circle_time);
        holder.tv_designer_circle_content = (TextView) convertView.findViewById(R.id.tv_designer_circle_content);
        holder.gv_designer_circle_image = (ExpendedGridView) convertView.findViewById(R.id.gv_designer_circle_image);
        holder.iv_designer_circle_share = (ImageView) convertView.findViewById(R.id.iv_designer_circle_share);
        holder.ll_designer_circle_see_time = (LinearLayout) convertView.findViewById(R.id.ll_designer_circle_see_time);
        holder.tv_designer_circle_see_time = (TextView) convertView.findViewById(R.id.tv_designer_circle_see_time);
        holder.tv_designer_circle_message_time = (TextView) convertView.findViewById(R.id.tv_designer_circle_message_time);
        holder.ll_designer_circle_comment = (LinearLayout) convertView.findViewById(R.id.ll_designer_circle_comment);
        holder.tv_circle_comment_list1_1 = (TextView) convertView.findViewById(R.id.tv_circle_comment_list1_1);
        holder.tv_circle_comment_list2_1 = (TextView) convertView.findViewById(R.id.tv_circle_comment_list2_1);
        holder.tv_circle_comment_more = (TextView) convertView.findViewById(R.id.tv_circle_comment_more);
        holder.ll_designer_circle_comment_list2 = (LinearLayout) convertView.findViewById(R.id.ll_designer_circle_comment_list2);
        holder.ll_goto_designer_circle_details = (LinearLayout) convertView.findViewById(R.id.ll_goto_designer_circle_details);
        holder.ll_designer_circle_message_time = (LinearLayout) convertView.findViewById(R.id.ll_designer_circle_message_time);
    }

    /**
     * Caches the child views of one feed row; it is stored as the row's tag and read back when the
     * row is reused.
     */
    public final class ViewHolder {
        private CircleImageView cv_designer_circle_head;
        private TextView tv_designer_circle_name;
        private TextView tv_designer_circle_company;
        private ImageView iv_designer_circle_sex;
        private ImageView iv_designer_circle_rank;
        private TextView tv_designer_circle_time;
        private TextView tv_designer_circle_content;
        private ExpendedGridView gv_designer_circle_image;
        private ImageView iv_designer_circle_share;
        private LinearLayout ll_designer_circle_see_time;
        private TextView tv_designer_circle_see_time;
        private TextView tv_designer_circle_message_time;
        private LinearLayout ll_designer_circle_comment;
        private TextView tv_circle_comment_list1_1;
        private LinearLayout ll_designer_circle_comment_list2;
        private TextView tv_circle_comment_list2_1;
        private TextView tv_circle_comment_more;
        private LinearLayout ll_goto_designer_circle_details;
        //点击跳转评论区
        private LinearLayout ll_designer_circle_message_time;
    }

    /**
     * Binds one feed row per item; getView reads the item's id from dataList and its content from
     * the adapter's list.
     */
    public class CommentAdapter extends DEBaseAdapter<DesignerCircleItem> {


        public CommentAdapter(Context context, List<DesignerCircleItem> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // A new row is inflated only when nothing can be reused; a reused row keeps its
                // holder in the tag.
                convertView = View.inflate(context, R.layout.list_item_designer_circle, null);
                holder = new ViewHolder();
                initCommentAdapterView(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (dataList.size() > 0) {
                // Built on each bind with the current item's msg_id. The comment count, the
                // details area and the comment block all open the details screen with it, and the
                // listeners are replaced on each bind so a reused row opens the right post.
                final Intent detalisIntent = new Intent(DesignerCircleActivity.this, DesignerCircleDetailsActivity.class);
                detalisIntent.putExtra("msg_id", dataList.get(position).msg_id);

                //跳转到评论区域
                holder.ll_designer_circle_message_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(detalisIntent);
                    }
                });

                //点击跳转
                holder.ll_goto_designer_circle_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(detalisIntent);
                    }
                });

                holder.ll_designer_circle_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(detalisIntent);
                    }
                });


                // A null item leaves the reused row showing its previous content.
                if (list.get(position) != null) {
                    updateCommentData(list.get(position), holder);
                    // A new image adapter is made for each bind from the item's pics list; the
                    // imageAdapter field only keeps the most recent one.
                    imageAdapter = new ImageAdapter(DesignerCircleActivity.this, list.get(position).pics);
                    holder.gv_designer_circle_image.setAdapter(imageAdapter);
                }
            }

            return convertView;
        }
    }

    /**
     * Fills the image grid of one post, one cell per picture URL in the list.
     */
    public class ImageAdapter extends DEBaseAdapter<String> {

        public ImageAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells are inflated only when none can be reused; the ImageView is looked up
                // again on every call.
                convertView = View.inflate(context, R.layout.designer_circle_image_item, null);
            }

            ImageView iv_designer_image_item = (ImageView) convertView.findViewById(R.id.iv_designer_circle_image_item);
            // Scaled to 400 by 280, with a placeholder shown while the picture loads.
            Picasso.with(context)
                    .load(list.get(position)).resize(400, 280).placeholder(R.mipmap.ic_designer_unload_bg).into(iv_designer_image_item);

            return convertView;
        }
    }

}
