/*
 * Shows the user's collected plans in a paged list with pull-to-refresh at the top and load-more
 * at the bottom, and lets them select and delete plans in an edit mode. Every load goes through
 * getCollectPlan, whose success listener either replaces or appends to mPlans depending on
 * isRefresh, and advances mCurrPager when a full page of 10 arrives. The select-all and delete
 * buttons act on the isChecked flags of the Plan objects in mPlans, which is also handed to
 * PlanAdapter. A delete sends the checked ids, removes those plans locally on success and reloads
 * from page 1, while updateStatus toggles the edit bar through the static PlanAdapter.mEditable
 * flag.
 */
package com.home.softoutfit.module.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.SwipeRefreshLayoutBottom;
import com.home.softoutfit.listener.ABaseLinearLayoutManager;
import com.home.softoutfit.listener.OnRecyclerViewScrollListener;
import com.home.softoutfit.listener.OnRecyclerViewScrollLocationListener;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.model.Plan;
import com.home.softoutfit.model.PlanData;
import com.home.softoutfit.module.home.MealPlanFragment;
import com.home.softoutfit.module.home.adapter.PlanAdapter;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.NetworkUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@SuppressWarnings("ALL")
public class CollectPlanFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private ABaseLinearLayoutManager mLayoutManager;
    private List<Plan> mPlans;
    private PlanAdapter mPlanAdapter;
    private SwipeRefreshLayout mRefreshTop;
    private SwipeRefreshLayoutBottom mRefreshBottom;
    /**
     * Next page to request, starting at 1; it moves forward only when a page comes back full, and
     * is reset to 1 on refresh and after a delete.
     */
    private int mCurrPager = 1;
    /**
     * When true, the next successful page replaces mPlans instead of being appended; it stays set
     * until a page with status 1 arrives.
     */
    private boolean isRefresh = false;
    /**
     * False until a page of at least 10 plans arrives, so load-more does nothing before the first
     * full page.
     */
    private boolean hasMore = false;
    private LinearLayout mLlyEdit;
    private Button mBtnSelectAll, mBtnDel;
    /**
     * Tracks which label the select-all button shows; only that button's handler changes it.
     */
    private boolean isSelectAll;
    /**
     * Plans sent in the latest delete request, kept so the success handler removes exactly those
     * from mPlans.
     */
    private List<Plan> mTmpPlans = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_collect_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshTop = (SwipeRefreshLayout) view.findViewById(R.id.refreshTop_collect_plan);
        mRefreshBottom = (SwipeRefreshLayoutBottom) view.findViewById(R.id.refreshBottom_collect_plan);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView_collect_plan);
        mLlyEdit = (LinearLayout) view.findViewById(R.id.lly_collectPlan_edit);
        mBtnSelectAll = (Button) view.findViewById(R.id.btn_collectPlan_selectAll);
        mBtnDel = (Button) view.findViewById(R.id.btn_collectPlan_del);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than in onViewCreated, but it relies on mRecyclerView having been
        // found there, since onActivityCreated runs after onViewCreated.
        mLayoutManager = new ABaseLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setOnRecyclerViewScrollLocationListener(mRecyclerView, new OnRecyclerViewScrollLocationListener() {

            @Override
            public void onTopWhenScrollIdle(RecyclerView recyclerView) {

            }

            @Override
            public void onBottomWhenScrollIdle(RecyclerView recyclerView) {

            }
        });
        mLayoutManager.getRecyclerViewScrollManager().addScrollListener(mRecyclerView, new OnRecyclerViewScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 只有列表滚动到顶部时才允许下拉刷新
                mRefreshTop.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        // 刷新
        mRefreshTop.setColorSchemeColors(0xff2c80e3);
        mRefreshBottom.setColorSchemeColors(0xff2c80e3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Created empty here and filled only by the success listener of getCollectPlan.
        mPlans = new ArrayList<>();
        mPlanAdapter = new PlanAdapter(getActivity(), mPlans, MealPlanFragment.TYPE_MEAL_PLAN);
        mRecyclerView.setAdapter(mPlanAdapter);
        mRefreshTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                /** 没有网络访问 */
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网路");
                    mRefreshTop.setRefreshing(false);
                    return;
                }
                // A refresh restarts paging from page 1 and marks the response to replace the list
                // rather than be appended to it.
                isRefresh = true;
                mCurrPager = 1;
                getCollectPlan("" + mCurrPager);
            }
        });
        mRefreshBottom.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                /** 没有网络访问 */
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网路");
                    mRefreshBottom.setRefreshing(false);
                    return;
                }
                // Without a full previous page there is nothing more to fetch, so only the spinner
                // is stopped; when there is, mCurrPager already points at the next page because
                // the success listener advanced it.
                if (hasMore) {
                    getCollectPlan("" + mCurrPager);
                } else {
                    mRefreshBottom.setRefreshing(false);
                }
            }
        });
        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles every plan's isChecked; e.g. with three plans, one of them checked, a
                // first tap checks all three and a second tap unchecks all three.
                if (isSelectAll) {
                    for (Plan plan : mPlans) {
                        plan.isChecked = false;
                    }
                    mBtnSelectAll.setText("全选");
                    isSelectAll = false;
                } else {
                    for (Plan plan : mPlans) {
                        plan.isChecked = true;
                    }
                    mBtnSelectAll.setText("取消全选");
                    isSelectAll = true;
                }
                mPlanAdapter.notifyDataSetChanged();
                // Runs after the flags change so the delete button reflects the new selection.
                setBtnDelStatus();
            }
        });
        /** 删除收藏方案 */
        mBtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delCollectPlan();
            }
        });
        // Initial load of page 1; isRefresh is false, but mPlans is still empty, so appending
        // gives the same result as replacing.
        getCollectPlan("" + mCurrPager);
    }

    /**
     * 请求 网络，获取 收藏方案
     */
    private void getCollectPlan(String page) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "35");
        params.put("pageIndex", page);
        // Fixed at 10, which must match the threshold the success listener uses to decide whether
        // more pages exist.
        params.put("pageCount", "10");
        // A new success listener and a new wrapped error listener are built for each request.
        GsonRequest<PlanData> gsonRequest = new GsonRequest<>("https://api.home-decor.example/index.php/api/main", PlanData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    /**
     * 请求成功回调监听
     */
    private Response.Listener<PlanData> successfulListener() {
        return new Response.Listener<PlanData>() {

            @Override
            public void onResponse(PlanData response) {
                // Only status "1" counts as success; any other status stops both spinners and
                // shows response.info, leaving mCurrPager, hasMore and isRefresh unchanged.
                if (TextUtils.equals(response.status, "1")) {
                    if (isRefresh) {
                        mPlans.clear();
                    }
                    mPlans.addAll(response.data);
                    mPlanAdapter.notifyDataSetChanged();
                    mRefreshTop.setRefreshing(false);
                    mRefreshBottom.setRefreshing(false);
                    isRefresh = false;
                    // A full page means more may follow: e.g. page 1 returns 10 plans, so
                    // mCurrPager becomes 2 and hasMore true; page 2 then returns 4, so hasMore
                    // turns false and mCurrPager stays 2. A last page of exactly 10 leaves hasMore
                    // true, and the next load gets a short page that turns it off.
                    if (response.data.size() >= 10) {
                        mCurrPager++;
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    mRefreshTop.setRefreshing(false);
                    mRefreshBottom.setRefreshing(false);
                    ToastUtils.show(getActivity(), response.info);
                }
            }
        };
    }

    /**
     * Wraps the base class's error listener so that both refresh indicators are cleared when an
     * error arrives.
     */
    @Override
    protected Response.ErrorListener errorListener() {
        // The base listener is fetched once and called after the spinners stop, so its own
        // handling still runs.
        final Response.ErrorListener listener = super.errorListener();
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
                listener.onErrorResponse(error);
            }
        };
    }

    /**
     * Enables delete as soon as one checked plan is found and stops there; each unchecked plan
     * before it sets the disabled look. The result is enabled if any plan is checked, disabled if
     * none is, and unchanged when mPlans is empty.
     */
    public void setBtnDelStatus() {
        for (Plan plan : mPlans) {
            if (plan.isChecked) {
                mBtnDel.setEnabled(true);
                mBtnDel.setBackgroundResource(R.drawable.btn_yellow);
                break;
            } else {
                mBtnDel.setEnabled(false);
                mBtnDel.setBackgroundColor(getResources().getColor(R.color.lighter_gray));
            }
        }
    }

    /**
     * 更新编辑按钮的状态
     */
    public void updateStatus() {
        // PlanAdapter.mEditable is static, so the flag is shared by all PlanAdapter instances;
        // this call toggles it and shows or hides the edit bar to match.
        if (PlanAdapter.mEditable) {
            mLlyEdit.setVisibility(View.GONE);
            PlanAdapter.mEditable = false;
        } else {
            mLlyEdit.setVisibility(View.VISIBLE);
            // Entering edit mode starts with delete disabled; setBtnDelStatus enables it again
            // once a plan is checked.
            mBtnDel.setEnabled(false);
            PlanAdapter.mEditable = true;
        }
        mPlanAdapter.notifyDataSetChanged();
    }

    /**
     * 删除收藏的方案
     */
    public void delCollectPlan() {
        // The dialog is shown before the selection is checked, so the empty-selection path below
        // has to dismiss it again.
        ProgressDialogUtils.show(getActivity());
        StringBuilder builder = new StringBuilder();
        mTmpPlans.clear();
        for (Plan plan : mPlans) {
            if (plan.isChecked) {
                mTmpPlans.add(plan);
                // Builds a comma-separated id list; e.g. checked ids 5 and 9 give "5,9,", the
                // trailing comma is cut to "5,9" and the value sent is "[5,9]".
                builder.append(plan.plan_id).append(",");
            }
        }
        // 没有选中的方案
        if (builder.length() == 0) {
            ProgressDialogUtils.dismiss();
            return;
        }
        String tmp = TextUtils.substring(builder, 0, builder.length() - 1);
        String planIds = "[" + tmp + "]";
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "52");
        params.put("planIds", planIds);
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.home-decor.example/index.php/api/main", NonData.class, params, delSuccessfulListener(), delErrorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<NonData> delSuccessfulListener() {
        return new Response.Listener<NonData>() {

            @Override
            public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss();
                if (TextUtils.equals(response.status, "1")) {
                    // Drops the plans recorded in mTmpPlans before the reload starts, so they
                    // disappear from the list at once.
                    mPlans.removeAll(mTmpPlans);
                    mPlanAdapter.notifyDataSetChanged();
                    // The server's pages have moved up, so the list is loaded again from page 1.
                    isRefresh = true;
                    mCurrPager = 1;
                    getCollectPlan("" + mCurrPager);
                } else {
                    ToastUtils.show(getActivity(), response.info);
                }
            }
        };
    }

    /**
     * On failure only the dialog is closed; the list and the check flags stay as they were.
     */
    private Response.ErrorListener delErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.dismiss();
            }
        };
    }
}
