/*
 * Shows a paged list of plans fetched by POST requests, ten per page, with pull-down refresh and a
 * bottom loader for further pages. Each request goes through getData. The reply reaches the
 * success listener, which appends to mPlans and works out whether another page exists. mPlans is
 * the same list the adapter reads, so that step changes what is shown. isRefresh, mCurrPage and
 * hasMore are set before a request and read when its reply comes back, and update lets a parent
 * reload from page 1 with a style filter. initView must run in onViewCreated before
 * onActivityCreated uses the views.
 */
package com.home.softoutfit.module.match;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.SwipeRefreshLayoutBottom;
import com.home.softoutfit.listener.ABaseLinearLayoutManager;
import com.home.softoutfit.listener.OnRecyclerViewScrollListener;
import com.home.softoutfit.listener.OnRecyclerViewScrollLocationListener;
import com.home.softoutfit.model.Plan;
import com.home.softoutfit.model.PlanData;
import com.home.softoutfit.module.home.PlanDetailActivity;
import com.home.softoutfit.network.GsonRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MatchFragment extends BaseFragment {
    private RecyclerView mRvMatch;
    private SwipeRefreshLayout mRfMatch;
    private SwipeRefreshLayoutBottom mLoaderMatch;

    /**
     * The same list object is handed to MatchAdapter, so clearing or adding here changes what the
     * adapter shows once notifyDataSetChanged runs.
     */
    private List<Plan> mPlans;
    private MatchAdapter mMatchAdapter;

    private ProgressDialog mProgressDialog;
    private ABaseLinearLayoutManager mLayoutManager;

    /**
     * The style filter sent with every request; it stays empty until update stores one, and later
     * refreshes and page loads reuse it.
     */
    private String mCurrStyleIds = "";

    //记录当前页
    private int mCurrPage = 1;
    /**
     * Set just before a page-1 request so the success listener clears the old items before
     * appending; both listeners reset it after any reply.
     */
    private boolean isRefresh = false;
    /**
     * True only after a reply with at least 10 items; it starts false, so the bottom loader sends
     * nothing until a full first page has arrived.
     */
    private boolean hasMore = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_match, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before the adapter below, which keeps this exact reference.
        mPlans = new ArrayList<Plan>();
        mLayoutManager = new ABaseLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mLayoutManager.setOnRecyclerViewScrollLocationListener(mRvMatch, new OnRecyclerViewScrollLocationListener() {
            @Override
            public void onTopWhenScrollIdle(RecyclerView v) {

            }

            @Override
            public void onBottomWhenScrollIdle(RecyclerView v) {

            }
        });

        mLayoutManager.getRecyclerViewScrollManager().addScrollListener(mRvMatch, new OnRecyclerViewScrollListener
                () {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-down refresh is enabled only while item 0 is fully visible. If the list is
                // scrolled so item 0 is cut off, the call returns 1 or more and the refresh layout
                // is disabled, so a downward swipe scrolls the list instead.
                mRfMatch.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        mRfMatch.setColorSchemeColors(0xff2c80e3);
        mLoaderMatch.setColorSchemeColors(0xff2c80e3);
        mRvMatch.setLayoutManager(mLayoutManager);
        mMatchAdapter = new MatchAdapter(mPlans);
        mRvMatch.setAdapter(mMatchAdapter);

        mRfMatch.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 plus isRefresh makes the success listener replace the list rather than
                // append to it.
                isRefresh = true;
                mCurrPage = 1;
                getData(mCurrPage + "",mCurrStyleIds);
            }
        });

        mLoaderMatch.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without a further page the bottom spinner is stopped at once and no request is
                // sent.
                if (hasMore) {
                    // mCurrPage already points at the next page, because the last full reply
                    // incremented it.
                    getData(mCurrPage + "",mCurrStyleIds);
                } else {
                    mLoaderMatch.setRefreshing(false);
                }
            }
        });

        // The first load has isRefresh false, but the list is still empty, so appending is enough.
        getData(1 + "",mCurrStyleIds);
    }

    /**
     * Keys go into a TreeMap, so they stay in sorted order. pageCount is fixed at 10, which the
     * success listener's size check relies on.
     */
    private void getData(String pageIndex,String styleIds) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mod", "1");
        params.put("act", "32");
        params.put("pageIndex", pageIndex);
        params.put("pageCount", "10");
        params.put("styleIds",styleIds);

        GsonRequest<PlanData> request = new GsonRequest<PlanData>("https://api.shop.example/index.php/api/main",
                PlanData.class, params, successfulListener(), errorListener());
        doPost(request);
    }

    private Response.Listener<PlanData> successfulListener() {
        return new Response.Listener<PlanData>() {
            @Override
            public void onResponse(PlanData response) {
                if (isRefresh) {
                    mPlans.clear();
                }

                mPlans.addAll(response.data);
                mMatchAdapter.notifyDataSetChanged();
                mRfMatch.setRefreshing(false);
                mLoaderMatch.setRefreshing(false);
                isRefresh = false;

                // A full page means more may exist. If page 1 returns 10 items, mCurrPage becomes
                // 2 and hasMore true. If page 2 then returns 4, hasMore turns false and mCurrPage
                // stays 2. With exactly 20 items in all, page 3 returns 0 and ends paging.
                if (response.data.size() >= 10) {
                    mCurrPage++;
                    hasMore = true;
                } else {
                    hasMore = false;
                }

                // The dialog exists only after update has run; plain refreshes and page loads
                // never create it.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRfMatch.setRefreshing(false);
                mLoaderMatch.setRefreshing(false);
                isRefresh = false;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        };
    }

    /**
     * Called by the parent when a category is chosen. It shows a new progress dialog, stores the
     * filter for later requests and replaces the list with page 1 for that filter.
     */
    public void update(String styleIds) {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("正在加载...");
        mProgressDialog.show();
        mCurrStyleIds = styleIds;
        isRefresh = true;
        mCurrPage = 1;
        getData("1", styleIds);
    }

    /**
     * Runs from onViewCreated, so these fields are set before onActivityCreated wires them up.
     */
    private void initView(View view) {
        mRvMatch = (RecyclerView) view.findViewById(R.id.rv_match);
        mRfMatch = (SwipeRefreshLayout) view.findViewById(R.id.rf_match);
        mLoaderMatch = (SwipeRefreshLayoutBottom) view.findViewById(R.id.loader_match);
    }

    private class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder>{
        private List<Plan> mPlans;

        public MatchAdapter(List<Plan> plans) {
            mPlans = plans;
        }

        @Override
        public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_match, parent, false);
            return new MatchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MatchViewHolder holder, int position) {
            // Final so the click listener below can capture the plan bound at this moment.
            final Plan plan = mPlans.get(position);
            // Picasso loads asynchronously, shows the placeholder meanwhile and scales the image
            // to 800 by 800 pixels before setting it.
            Picasso.with(getActivity()).load(plan.plan_image).placeholder(R.mipmap.ic_default_loading).
                    resize(800, 800).into(holder.ivPlanImage);

            holder.tvTotalPrice.setText("￥" + plan.total_price);
            holder.tvCommentNum.setText(plan.comment_num);
            holder.tvClickNum.setText(plan.click_num);
            holder.tvPlanName.setText(plan.plan_name);
            holder.tvApartment.setText(plan.apartment);
            holder.tvStyleName.setText(plan.style_name);
            // A new listener is set on every bind and replaces the old one, so a recycled row
            // opens the plan it currently shows.
            holder.llyMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent planDetail = new Intent(getActivity(), PlanDetailActivity.class);
                    // The detail screen receives the plan's id under the key "plan_id".
                    planDetail.putExtra("plan_id", plan.plan_id);
                    startActivity(planDetail);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPlans.size();
        }

        public class MatchViewHolder extends RecyclerView.ViewHolder{
            public ImageView ivPlanImage;
            public TextView tvTotalPrice;
            public TextView tvCommentNum;
            public TextView tvClickNum;
            public TextView tvPlanName;
            public TextView tvApartment;
            public TextView tvStyleName;

            public LinearLayout llyMatch;

            public MatchViewHolder(View view) {
                super(view);
                llyMatch = (LinearLayout) view.findViewById(R.id.lly_match);
                ivPlanImage = (ImageView) view.findViewById(R.id.iv_match_planImage);
                tvTotalPrice = (TextView) view.findViewById(R.id.tv_match_totalPrice);
                tvCommentNum = (TextView) view.findViewById(R.id.tv_match_commentNum);
                tvClickNum = (TextView) view.findViewById(R.id.tv_match_clickNum);
                tvPlanName = (TextView) view.findViewById(R.id.tv_match_planName);
                tvApartment = (TextView) view.findViewById(R.id.tv_match_apartment);
                tvStyleName = (TextView) view.findViewById(R.id.tv_match_styleName);
            }
        }
    }
}
