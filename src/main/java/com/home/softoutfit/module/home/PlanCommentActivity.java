/*
 * Shows the paged comments of one plan and lets the user post a new one. onCreate reads the plan
 * id, wires pull-down refresh and pull-up load-more, then requests page 1 through getComment,
 * whose success listener either replaces or extends the shared list and advances the page counter.
 * comment() posts the input text, and its success listener adds a local PlanComment, re-sorts the
 * list and scrolls to the top. The flags mCurrPager, hasMore and isRefresh are shared between the
 * gesture callbacks and the response listeners, which reset them when each request ends.
 */
package com.home.softoutfit.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.SwipeRefreshLayoutBottom;
import com.home.softoutfit.listener.ABaseLinearLayoutManager;
import com.home.softoutfit.listener.OnRecyclerViewScrollListener;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.model.PlanComment;
import com.home.softoutfit.model.PlanCommentData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.DateFormatUtils;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class PlanCommentActivity extends BaseActivity {

    /**
     * Orders comments newest first by passing rhs before lhs. The publish_time strings are
     * compared with locale collation, not as numbers.
     */
    private static final Comparator<PlanComment> sDateComparator = new Comparator<PlanComment>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(PlanComment lhs, PlanComment rhs) {
            return collator.compare(rhs.publish_time, lhs.publish_time);
        }
    };

    private String mPlanId;

    private ABaseLinearLayoutManager mLayoutManager;

    private RecyclerView mRecyclerView;

    private SwipeRefreshLayout mRefresh;

    private SwipeRefreshLayoutBottom mLoader;

    private PlanCommentAdapter mAdapter;

    private EditText mEtComment;

    private Button mBtnComment;

    private List<PlanComment> mPlanComments;

    private InputMethodManager mInputMethodManager;

    private Toolbar mToolbar;

    /**
     * Page to request next. It starts at 1, goes back to 1 on refresh, and is incremented only
     * after a full page arrives.
     */
    private int mCurrPager = 1;

    /**
     * True only after the last response held at least 10 comments. It starts false, so a load-more
     * gesture before the first response just stops the spinner.
     */
    private boolean hasMore = false;

    /**
     * Set while a pull-to-refresh request is running. It makes the success listener clear the list
     * before adding, and it makes a second refresh gesture be ignored. Both listeners clear it.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_comment);

        Intent intent = getIntent();
        mPlanId = intent.getStringExtra("plan_id");

        initView();

        ToolbarUtils.show(this, mToolbar, true, "查看评论");

        mLayoutManager = new ABaseLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLayoutManager.getRecyclerViewScrollManager().addScrollListener(mRecyclerView, new OnRecyclerViewScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only while the first row is fully visible, so a
                // downward swipe in the middle of the list scrolls instead of reloading.
                mRefresh.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is already running, so this gesture only stops its own spinner.
                if (isRefresh) {
                    mRefresh.setRefreshing(false);
                } else {
                    isRefresh = true;
                    // Resetting to page 1 with isRefresh set makes the response replace the list
                    // rather than append to it.
                    mCurrPager = 1;
                    getComment(mCurrPager + "");
                }
            }
        });

        mLoader.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // mCurrPager already points past the last loaded page, because the success
                    // listener incremented it.
                    getComment(mCurrPager + "");
                } else {
                    mLoader.setRefreshing(false);
                }
            }
        });

        mRefresh.setColorSchemeColors(0xff2c80e3);
        mLoader.setColorSchemeColors(0xff2c80e3);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mPlanComments = new ArrayList<>();
        mAdapter = new PlanCommentAdapter(mPlanComments);
        mRecyclerView.setAdapter(mAdapter);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // First load: isRefresh is false, but the list is empty, so appending page 1 gives the
        // same result as replacing.
        getComment(mCurrPager + "");
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_planComment);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh_planComment);
        mLoader = (SwipeRefreshLayoutBottom) findViewById(R.id.loader_planComment);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView_planComment);
        mBtnComment = (Button) findViewById(R.id.btn_planComment_comment);
        mEtComment = (EditText) findViewById(R.id.et_planComment_comment);

        mBtnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opened here is closed by either the success or the error listener of
                // comment().
                ProgressDialogUtils.show(PlanCommentActivity.this);
                comment();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the isFristInto flag from BaseActivity is set, a loading dialog is shown. The
        // getComment listeners close it.
        if (isFristInto) {
            ProgressDialogCommon.loading(getSupportFragmentManager());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the form parameters for one page and posts them with doPost. pageCount is fixed at
     * 10, which matches the size check in the success listener.
     */
    private void getComment(final String page) {
        String url = "https://api.decor.example/index.php/api/main";
        final TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mod", "1");
        params.put("act", "63");
        params.put("pageIndex", page);
        params.put("pageCount", "10");
        params.put("plan_id", mPlanId);

        GsonRequest<PlanCommentData> gsonRequest = new GsonRequest<PlanCommentData>(url, PlanCommentData.class,
                params, getCommentSuccessfulListener(), getCommentErrorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<PlanCommentData> getCommentSuccessfulListener() {
        return new Response.Listener<PlanCommentData>() {
            @Override
            public void onResponse(PlanCommentData response) {
                ProgressDialogCommon.dismissLoading();
                // Only status "1" updates the list. Any other status shows response.info and
                // leaves the list, page counter and hasMore unchanged.
                if (TextUtils.equals(response.status, "1")) {
                    if (isRefresh) {
                        mPlanComments.clear();
                    }
                    mPlanComments.addAll(response.data);
                    mAdapter.notifyDataSetChanged();
                    // Example: page 1 returns 10 comments, so hasMore is true and mCurrPager
                    // becomes 2. Page 2 then returns 4, so hasMore is false and mCurrPager stays
                    // 2. A final page of exactly 10 leads to one more request, which returns
                    // fewer.
                    if (response.data.size() >= 10) {
                        hasMore = true;
                        mCurrPager++;
                    } else {
                        hasMore = false;
                    }
                } else {
                    ToastUtils.show(PlanCommentActivity.this, response.info);
                }
                // These run whatever the status, so both spinners stop and a new refresh is
                // allowed again.
                isRefresh = false;
                mRefresh.setRefreshing(false);
                mLoader.setRefreshing(false);
            }
        };
    }

    private Response.ErrorListener getCommentErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
                // On failure the page counter is untouched, so the next refresh or load-more asks
                // for the same page again.
                isRefresh = false;
                mRefresh.setRefreshing(false);
                mLoader.setRefreshing(false);
            }
        };
    }

    /**
     * Posts the text the input field holds at this moment, together with the plan id. The
     * parameter names differ from those used by getComment.
     */
    private void comment() {
        String url = "https://api.decor.example/index.php/api/main";
        final TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mod", "1");
        params.put("act", "65");
        params.put("commentContent", mEtComment.getText().toString());
        params.put("planId", mPlanId);

        GsonRequest<NonData> gsonRequest = new GsonRequest<NonData>(url, NonData.class,
                params, commentSuccessfulListener(), commentErrorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<NonData> commentSuccessfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss();
                if (TextUtils.equals(response.status, "1")) {
                    PlanComment planComment = new PlanComment();
                    // The content is read from the input field again here, not taken from the
                    // request that was sent.
                    planComment.comment_content = mEtComment.getText().toString();
                    planComment.author_id = PreferenceUtils.getUserId(PlanCommentActivity.this);
                    planComment.author_name = PreferenceUtils.getTrueName(PlanCommentActivity.this);
                    // The current milliseconds string loses its last three digits, which gives
                    // seconds to match server times. For example, "12345678" becomes "12345".
                    // onBindViewHolder appends "000" back.
                    String date = "" + System.currentTimeMillis();
                    planComment.publish_time = TextUtils.substring(date, 0, date.length() - 3);
                    planComment.author_protrait = PreferenceUtils.getUserPortrait(PlanCommentActivity.this);
                    // The comment is added at the end and then sorted. notifyItemInserted(0) and
                    // the scroll assume the sort put it at the top.
                    mPlanComments.add(planComment);
                    Collections.sort(mPlanComments, sDateComparator);
                    mAdapter.notifyItemInserted(0);
                    mRecyclerView.scrollToPosition(0);
                    // Hides the keyboard, then clears the field, so the user can write the next
                    // comment from empty.
                    mInputMethodManager.hideSoftInputFromWindow(mEtComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mEtComment.setText("");
                    ToastUtils.show(PlanCommentActivity.this, "评论成功");
                } else {
                    ToastUtils.show(PlanCommentActivity.this, response.info);
                }
            }
        };
    }

    private Response.ErrorListener commentErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.dismiss();
                ToastUtils.show(PlanCommentActivity.this, "网络错误");
            }
        };
    }

    /**
     * Holds the same list instance as the activity, so the activity's changes show here once the
     * matching notify call is made.
     */
    private class PlanCommentAdapter extends RecyclerView.Adapter<PlanCommentAdapter.PlanCommentViewHolder> {

        private List<PlanComment> mPlanComments;

        public PlanCommentAdapter(List<PlanComment> planComments) {
            mPlanComments = planComments;
        }

        @Override
        public PlanCommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_plan_comment, viewGroup, false);
            return new PlanCommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PlanCommentViewHolder planCommentViewHolder, int position) {
            PlanComment planComment = mPlanComments.get(position);

            // The portrait is loaded only when a URL is present; the placeholder applies only
            // while a load is running. Without one the row shows the default portrait, in place of
            // whatever a recycled row showed or was still loading.
            if (!TextUtils.equals(planComment.author_protrait, "")) {
                Picasso.with(PlanCommentActivity.this).load(planComment.author_protrait)
                        .placeholder(R.mipmap.ic_default_portrait).into(planCommentViewHolder.ivPortrait);
            } else {
                Picasso.with(PlanCommentActivity.this).cancelRequest(planCommentViewHolder.ivPortrait);
                planCommentViewHolder.ivPortrait.setImageResource(R.mipmap.ic_default_portrait);
            }
            planCommentViewHolder.tvName.setText(planComment.author_name);
            planCommentViewHolder.tvComment.setText(planComment.comment_content);

            // publish_time is in seconds. Appending "000" turns it into milliseconds for
            // formatting; for example, "12345" becomes "12345000".
            String date = DateFormatUtils.formatDateTime(planComment.publish_time + "000");
            planCommentViewHolder.tvDate.setText(date);
        }

        @Override
        public int getItemCount() {
            return mPlanComments.size();
        }

        /**
         * Looks up the row's four views once when the row is inflated, so each rebind only sets
         * their content.
         */
        public class PlanCommentViewHolder extends RecyclerView.ViewHolder {

            public CircleImageView ivPortrait;

            public TextView tvName;

            public TextView tvComment;

            public TextView tvDate;

            public PlanCommentViewHolder(View view) {
                super(view);
                ivPortrait = (CircleImageView) view.findViewById(R.id.iv_planComment_portrait);
                tvName = (TextView) view.findViewById(R.id.tv_planComment_name);
                tvComment = (TextView) view.findViewById(R.id.tv_planComment_comment);
                tvDate = (TextView) view.findViewById(R.id.tv_planComment_date);
            }
        }
    }
}
