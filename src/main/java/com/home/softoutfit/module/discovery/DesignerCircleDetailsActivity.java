/*
 * Shows one designer-circle post with its images and a threaded comment list, and lets the user
 * post a comment or a reply. onCreate binds the views, reads msg_id from the intent and attaches
 * CommentAdapter to the still-empty tempComment before getData requests the post. The success
 * listener passes the response items to updateData, which fills the header from the first item and
 * regroups its flat comment list into top-level comments that carry their replies. The send button
 * and each row's reply link share parent_comment_id, and after a successful post
 * commitsuccessfulListener calls getData again so the list is rebuilt from the server.
 */
package com.home.softoutfit.module.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.ExpendedGridView;
import com.home.softoutfit.customview.ExpendedListView;
import com.home.softoutfit.model.DesignerCircleCommentNeedData;
import com.home.softoutfit.model.DesignerCircleDetailsData;
import com.home.softoutfit.model.DesignerCircleDetailsItem;
import com.home.softoutfit.model.DetailsComment;
import com.home.softoutfit.module.home.DEBaseAdapter;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * 设计师朋友圈详情页
 */

public class DesignerCircleDetailsActivity extends BaseActivity {
    /**
     * Opaque ARGB colour that ReplyAdapter applies to the two user names in each reply line.
     */
    public static final int SKY_BLUE = 0xFF1CDDBE;


    private CommentAdapter commentAdapter;
    private Toolbar mToolbar;
    private CircleImageView cv_designer_circle_head;
    private TextView tv_designer_name;
    private TextView tv_publishTime;
    private TextView tv_designer_circle_content;
    private ExpendedGridView gv_designer_circle_image;
    private ExpendedListView ex_lv_comment;

    private List<DetailsComment> tempReply;
    /**
     * Each CommentAdapter.getView call appends one record here, pairing a comment's id and user
     * name with that row's reply list view.
     */
    private List<DesignerCircleCommentNeedData> mTempStoreCommetList;
    /**
     * Holds only top-level comments, each carrying its replies in detailsCommentList.
     */
    private List<DetailsComment> tempComment;  //临时存放评论
    private EditText et_comment;
    private Button btn_send;
    private String msg_id;
    private String user_id;
    //标记回复的评论id
    private String parent_comment_id = "-1";
    private DesignerCircleDetailsItem mDetailsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_circle_details);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "详情");
        // This id is sent as answer_uid whenever a comment or reply is posted.
        user_id = PreferenceUtils.getUser(this).user_id;
        Intent intent = getIntent();
        //获取消息id
        msg_id = intent.getStringExtra("msg_id");
        // The adapter is attached before any data arrives, so the list starts empty and updateData
        // fills it later.
        commentAdapter = new CommentAdapter(this, tempComment);
        ex_lv_comment.setAdapter(commentAdapter);
        Utility.setListViewHeightBasedOnChildren(ex_lv_comment);
        // Requests page 1 with up to 55 items; commitsuccessfulListener repeats the same call
        // after each posted comment.
        getData(msg_id, "1", "55");
    }

    //获取详情内容
    private void getData(String msg_id, String pageIndex, String pageCount) {
        // TreeMap keeps the parameters ordered by key; act is 45 here and 46 in commitComment,
        // both posted to the same URL.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "45");
        params.put("msg_id", msg_id);
        params.put("pageIndex", pageIndex);
        params.put("pageCount", pageCount);
        GsonRequest<DesignerCircleDetailsData> gsonRequest = new GsonRequest<>("https://api.home-app.example/index.php/api/main", DesignerCircleDetailsData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    public Response.Listener<DesignerCircleDetailsData> successfulListener() {
        return new Response.Listener<DesignerCircleDetailsData>() {
            @Override
            public void onResponse(DesignerCircleDetailsData response) {
                // A null data list shows the server's info text, while a status other than "1" or
                // an empty list leaves the screen unchanged; only the first item is kept.
                if (response.data == null) {
                    ToastUtils.show(DesignerCircleDetailsActivity.this, response.info);
                } else {
                    if (response.status.equals("1")) {
                        if (response.data.size() > 0) {
                            mDetailsItem = response.data.get(0);
                            updateData(response.data);
                        }
                    }
                }
            }
        };
    }

    //更新评论
    private void updateData(List<DesignerCircleDetailsItem> data) {
        Picasso.with(this).load(data.get(0).portrait).resize(400, 280).placeholder(R.mipmap.ic_designer_unload_bg).into(cv_designer_circle_head);
        tv_designer_name.setText(data.get(0).username);
        setTime(data.get(0).publish_time, tv_publishTime);
        tv_designer_circle_content.setText(data.get(0).content);
        ImageAdapter imageAdapter = new ImageAdapter(this, data.get(0).pics);
        gv_designer_circle_image.setAdapter(imageAdapter);

        // A comment whose parent_comment_id is "0" is top-level, and every comment whose
        // parent_comment_id equals its comment_id is appended to its detailsCommentList. Example:
        // comments 5 (parent 0), 6 (parent 5) and 7 (parent 5) yield one top-level entry 5 with
        // replies 6 and 7. Only direct replies of a top-level comment are attached.
        if (data.get(0).comment.size() > 0) {
            tempComment.clear();
            for (int i = 0; i < data.get(0).comment.size(); i++) {
                if (data.get(0).comment.get(i).parent_comment_id.equals("0")) {
                    for (int j = 0; j < data.get(0).comment.size(); j++) {
                        if (data.get(0).comment.get(i).comment_id.equals(
                                data.get(0).comment.get(j).parent_comment_id)) {
                            if (data.get(0).comment.get(j) != null) {
                                data.get(0).comment.get(i).detailsCommentList.add(data.get(0).comment.get(j));
                            }
                        }
                    }
                    tempComment.add(data.get(0).comment.get(i));
                }
            }
        }
        // tempComment is the list the adapter was created over in onCreate, so this redraws the
        // rows from the regrouped comments.
        commentAdapter.notifyDataSetChanged();
    }


    //时间显示设置
    public void setTime(String mPublishTime, TextView tv_view) {
        // A null or empty timestamp leaves the view's text unchanged; otherwise the value is read
        // as seconds and multiplied by 1000 for Date.
        if (mPublishTime != null && !mPublishTime.isEmpty()) {
            // The "*" separator lets the formatted text split into a month-day part and an HH:mm
            // part.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd*HH:mm");
            Long publishTime = Long.parseLong(mPublishTime) * 1000;
            Date publishDate = new Date(publishTime);
            Long currentTime = System.currentTimeMillis();
            String[] timeStrArr = sdf.format(publishDate).split("\\*");
            // Whole elapsed seconds pick the text: 45 s gives "刚刚", 150 s gives "2 分钟以前", 5400 s
            // gives "1 小时以前", 90000 s gives "昨天" plus the time, and 200000 s gives month-day plus
            // the time.
            long elapsedSeconds = (currentTime - publishTime) / 1000;
            // A publish time in the future makes the difference negative, which also lands in this
            // branch.
            if (elapsedSeconds / 60 <= 0) {
                tv_view.setText("刚刚");
            } else if (elapsedSeconds / 60 > 0 && elapsedSeconds / 3600 == 0) {
                tv_view.setText(elapsedSeconds / 60 + " 分钟以前");
            } else if (elapsedSeconds / 3600 > 0 && elapsedSeconds / 86400 == 0) {
                tv_view.setText(elapsedSeconds / 3600 + " 小时以前");
            } else if (elapsedSeconds / 86400 == 1) {
                tv_view.setText("昨天 " + timeStrArr[1]);
            } else if (elapsedSeconds / 86400 > 1) {
                tv_view.setText(timeStrArr[0] + " " + timeStrArr[1]);
            }
        }
    }

    public static class Utility {
        /**
         * Sizes the list to the sum of its rows so that it shows fully expanded: every row is
         * built from the adapter, measured with unspecified constraints, and added up.
         */
        public static void setListViewHeightBasedOnChildren(ExpendedListView listView) {
            // 获取ListView对应的Adapter.
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // There is one divider between each pair of rows, so 3 rows of 100 px with 2 px
            // dividers give 300 + 2 × 2 = 304 px.
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }

    //评论ViewHolder对象
    public final class CommentViewHolder {
        private CircleImageView cv_designer_circle_head;
        private TextView tv_designer_name;
        private TextView tv_publishTime;
        private TextView tv_circle_comment_major;
        private ExpendedListView ex_lv_reply;
        private TextView tv_circle_comment_reply;
    }

    //回复ViewHolder对象
    public final class ReplyViewHolder {
        private TextView tv_reply_username;
    }

    //初始化评论adapter的View
    private void initCommentAdapterView(CommentViewHolder commentViewHolder, View convertView) {
        commentViewHolder.cv_designer_circle_head = (CircleImageView) convertView.findViewById(R.id.cv_designer_circle_head);
        commentViewHolder.tv_designer_name = (TextView) convertView.findViewById(R.id.tv_designer_name);
        commentViewHolder.tv_publishTime = (TextView) convertView.findViewById(R.id.tv_publishTime);
        commentViewHolder.tv_circle_comment_major = (TextView) convertView.findViewById(R.id.tv_circle_comment_major);
        commentViewHolder.ex_lv_reply = (ExpendedListView) convertView.findViewById(R.id.ex_lv_reply);
        commentViewHolder.tv_circle_comment_reply = (TextView) convertView.findViewById(R.id.tv_circle_comment_reply);
    }

    //---------------------  initView   -----------------------------//
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_order_designer_details);
        cv_designer_circle_head = (CircleImageView) findViewById(R.id.cv_designer_circle_head);
        tv_designer_name = (TextView) findViewById(R.id.tv_designer_name);
        tv_publishTime = (TextView) findViewById(R.id.tv_publishTime);
        tv_designer_circle_content = (TextView) findViewById(R.id.tv_designer_circle_content);
        gv_designer_circle_image = (ExpendedGridView) findViewById(R.id.gv_designer_circle_image);
        ex_lv_comment = (ExpendedListView) findViewById(R.id.ex_lv_comment);
        // These lists must exist before onCreate builds CommentAdapter over tempComment, so
        // initView has to run first.
        tempReply = new ArrayList<>();
        mTempStoreCommetList = new ArrayList<>();
        tempComment = new ArrayList<>();

        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input only shows a toast and sends nothing.
                if (et_comment.getText().toString().trim().equals("")) {
                    ToastUtils.show(DesignerCircleDetailsActivity.this, "请填写评论！");
                } else {
                    // "-1" means no reply target was chosen, so the comment goes out with parent
                    // "0", the value updateData treats as top-level. Resetting to "-1" and
                    // clearing the hint afterwards makes the next comment top-level unless a reply
                    // link is tapped again.
                    if (parent_comment_id.equals("-1")) {
                        parent_comment_id = "0";
                    }
                    commitComment(msg_id, et_comment.getText().toString(), user_id, parent_comment_id);
                    parent_comment_id = "-1";
                    et_comment.setHint("");
                }
            }
        });
    }

    //评论adapter
    public class CommentAdapter extends DEBaseAdapter<DetailsComment> {

        public CommentAdapter(Context context, List<DetailsComment> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentViewHolder commentViewHolder = null;
            // A new record is built on every call, whether or not the row is recycled.
            DesignerCircleCommentNeedData designerCircleCommentNeedData = new DesignerCircleCommentNeedData();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_circle_details, parent, false);
                commentViewHolder = new CommentViewHolder();
                initCommentAdapterView(commentViewHolder, convertView);
                // 将ViewHolder存储在View中（即将控件的引用添加到View中）
                convertView.setTag(commentViewHolder);
            } else {
                // 重新获取ViewHolder
                commentViewHolder = (CommentViewHolder) convertView.getTag();
            }
            tempReply.clear();
            final DetailsComment detailsComment = list.get(position);

            designerCircleCommentNeedData.comment_id = detailsComment.comment_id;
            designerCircleCommentNeedData.comment_userName = detailsComment.user_name;
            designerCircleCommentNeedData.replyListView = commentViewHolder.ex_lv_reply;
            mTempStoreCommetList.add(designerCircleCommentNeedData);

            Picasso.with(DesignerCircleDetailsActivity.this).load(detailsComment.portrait).resize(400, 280).placeholder(R.mipmap.ic_designer_unload_bg).into(commentViewHolder.cv_designer_circle_head);
            commentViewHolder.tv_designer_name.setText(detailsComment.user_name);
            setTime(detailsComment.publish_time, commentViewHolder.tv_publishTime);
            commentViewHolder.tv_circle_comment_major.setText(detailsComment.content);

            // Tapping the link makes the next send a reply to this comment. The listener is
            // replaced on every bind, so a recycled row always targets the comment it currently
            // shows.
            commentViewHolder.tv_circle_comment_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(DesignerCircleDetailsActivity.this, "id:" + detailsComment.comment_id);
                    parent_comment_id = detailsComment.comment_id;
                    et_comment.setHint("回复" + detailsComment.user_name + ":");
                }
            });
            ReplyAdapter replyAdapter = new ReplyAdapter(DesignerCircleDetailsActivity.this, detailsComment.detailsCommentList);
            commentViewHolder.ex_lv_reply.setAdapter(replyAdapter);
            // The reply list height is fixed at 80 px per reply, so 3 replies give 240 px and no
            // replies give 0.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, detailsComment.detailsCommentList.size() * 80);
            commentViewHolder.ex_lv_reply.setLayoutParams(lp);
            return convertView;
        }
    }


    public class ReplyAdapter extends DEBaseAdapter<DetailsComment> {
        public ReplyAdapter(Context context, List<DetailsComment> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyViewHolder replyViewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_designer_circle_reply, null);
                replyViewHolder = new ReplyViewHolder();
                replyViewHolder.tv_reply_username = (TextView) convertView.findViewById(R.id.tv_reply_username);
                convertView.setTag(replyViewHolder);
            } else {
                replyViewHolder = (ReplyViewHolder) convertView.getTag();
            }
            DetailsComment detailsComment = list.get(position);
            // Builds "<answerer>回复<user>:<content>"; for example answer_uname "A", user_name "B"
            // and content "ok" give "A回复B:ok".
            String useString2 = detailsComment.answer_uname + "回复" + detailsComment.user_name + ":" + detailsComment.content;

            // indexOf finds the first occurrence of each name. In the "A回复B:ok" example the spans
            // cover [0,1) for "A" and [3,5) for "B:".
            int bstart2 = useString2.indexOf(detailsComment.answer_uname);
            int bend2 = bstart2 + detailsComment.answer_uname.length();

            int bstart2_2 = useString2.indexOf(detailsComment.user_name + ":");
            int end2 = bstart2_2 + (detailsComment.user_name + ":").length();
            SpannableStringBuilder style2 = new SpannableStringBuilder(useString2);
            style2.setSpan(new ForegroundColorSpan(SKY_BLUE), bstart2, bend2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style2.setSpan(new ForegroundColorSpan(SKY_BLUE), bstart2_2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            replyViewHolder.tv_reply_username.setText(style2);

            return convertView;
        }
    }

    //发表评论
    private void commitComment(String msg_id, String content, String answer_uid, String parent_comment_id) {
        // answer_uid carries the current user's id, and parent_comment_id is "0" for a top-level
        // comment or the id of the comment being answered.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "46");
        params.put("msg_id", msg_id);
        params.put("content", content);
        params.put("answer_uid", answer_uid);
        params.put("parent_comment_id", parent_comment_id);
        GsonRequest<DesignerCircleDetailsData> gsonRequest = new GsonRequest<>("https://api.home-app.example/index.php/api/main", DesignerCircleDetailsData.class, params, commitsuccessfulListener(), errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<DesignerCircleDetailsData> commitsuccessfulListener() {
        return new Response.Listener<DesignerCircleDetailsData>() {
            @Override
            public void onResponse(DesignerCircleDetailsData response) {
                // On success the post is fetched again so the new comment appears in the grouped
                // list, and the input is emptied and loses focus.
                if (response.status.equals("1")) {
                    ToastUtils.show(DesignerCircleDetailsActivity.this, "评论成功！");
                    getData(msg_id, "1", "55");
                    et_comment.setText("");
                    et_comment.clearFocus();
                } else {
                    ToastUtils.show(DesignerCircleDetailsActivity.this, response.info);
                }
            }
        };
    }

    //显示图片adapter
    public class ImageAdapter extends DEBaseAdapter<String> {
        public ImageAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No holder is used, so the image view is looked up on every bind, including for
            // recycled rows.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.designer_circle_image_item, null);
            }
            ImageView iv_designer_image_item = (ImageView) convertView.findViewById(R.id.iv_designer_circle_image_item);
            Picasso.with(context).load(list.get(position)).resize(400, 280).placeholder(R.mipmap.ic_designer_unload_bg).into(iv_designer_image_item);
            return convertView;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen; every other item goes to the superclass.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
