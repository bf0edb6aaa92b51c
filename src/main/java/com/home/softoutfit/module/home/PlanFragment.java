/*
 * Loads and pages the list of whole plans. onActivityCreated sets up the RecyclerView,
 * pull-to-refresh and load-more controls and requests page 1. getData posts the page index, a page
 * size of 5 and the current style filter. The success listener appends to, or during a refresh
 * replaces, the mPlans list shared with PlanAdapter, and uses the result size to decide whether
 * another page exists. The refresh, load-more, style-filter and reload paths read or reset the
 * state held in mCurrPage, hasMore, isRefresh and mCurrStyleIds.
 */
package com.home.softoutfit.module.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.home.softoutfit.module.home.adapter.PlanAdapter;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.NetworkUtils;
import com.home.softoutfit.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 整体方案fragment
 */
public class PlanFragment extends BaseFragment {

    /**
     * Passed to PlanAdapter and compared with the host activity's mCurrType in onResume.
     */
    public static final int TYPE_PLAN = 1;

    // 整体方案RV
    private RecyclerView mRvPlan;
    private SwipeRefreshLayout mRfPlan;
    private SwipeRefreshLayoutBottom mLoaderPlan;
    private ABaseLinearLayoutManager mLayoutManager;
    private PlanAdapter mPlanAdapter;
    private List<Plan> mPlans;
    /**
     * The last style filter, which starts empty. Refresh, load more and reload reuse it so that
     * paging stays within one filter.
     */
    private String mCurrStyleIds = "";
    /**
     * The next page to request. It advances only after a full page arrives.
     */
    private int mCurrPage = 1;
    /**
     * When true, the next successful response replaces the list instead of appending to it.
     */
    private boolean isRefresh = false;
    /**
     * Set only when the last page returned at least five items; load more just stops its spinner
     * while this is false.
     */
    private boolean hasMore = false;

    public static PlanFragment newInstance() {
        Bundle args = new Bundle();
        PlanFragment fragment = new PlanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list must exist before the adapter is created, because the adapter is given this
        // instance.
        mPlans = new ArrayList<>();

        mLayoutManager = new ABaseLinearLayoutManager(getActivity());
        mLayoutManager.setOnRecyclerViewScrollLocationListener(mRvPlan, new OnRecyclerViewScrollLocationListener() {
            @Override
            public void onTopWhenScrollIdle(RecyclerView recyclerView) {

            }

            @Override
            public void onBottomWhenScrollIdle(RecyclerView recyclerView) {

            }
        });

        mLayoutManager.getRecyclerViewScrollManager().addScrollListener(mRvPlan, new OnRecyclerViewScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only while the first item is fully visible, so
                // scrolling up inside the list does not start a refresh.
                mRfPlan.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        mRfPlan.setColorSchemeColors(0xFF2C80E3);
        mLoaderPlan.setColorSchemeColors(0xFF2C80E3);
        mRvPlan.setLayoutManager(mLayoutManager);
        mRvPlan.setItemAnimator(new DefaultItemAnimator());

        mPlanAdapter = new PlanAdapter(getActivity(), mPlans, TYPE_PLAN);
        mRvPlan.setAdapter(mPlanAdapter);

        mRfPlan.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mRfPlan.setRefreshing(false);
                } else {
                    isRefresh = true;
                    // Refresh restarts paging at page 1. The list is cleared when the response
                    // arrives rather than here, so the old items stay visible until then.
                    mCurrPage = 1;
                    hasMore = false;
                    getData("" + 1, mCurrStyleIds);
                }
            }
        });

        mLoaderPlan.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mLoaderPlan.setRefreshing(false);
                } else {
                    // Requests mCurrPage, which the success listener has already moved past the
                    // last loaded page.
                    if (hasMore) {
                        getData(mCurrPage  + "", mCurrStyleIds);
                    } else {
                        mLoaderPlan.setRefreshing(false);
                    }
                }
            }
        });

        // Initial load. Without a network only a toast is shown, and networkActive() can load the
        // data later.
        if (NetworkUtils.networkActive(getActivity())) {
            getData("" + 1, mCurrStyleIds);
        } else {
            ToastUtils.show(getActivity(), "请连接网络");
        }
    }

    /**
     * 初始化View
     * @param view 根视图
     */
    private void initView(View view) {
        mRvPlan = (RecyclerView) view.findViewById(R.id.rv_plan);
        mRfPlan = (SwipeRefreshLayout) view.findViewById(R.id.rf_plan);
        mLoaderPlan = (SwipeRefreshLayoutBottom) view.findViewById(R.id.loader_plan);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is cast to FindPlanActivity, and the adapter is notified only when that
        // activity's current type is the plan type.
        if (((FindPlanActivity)getActivity()).mCurrType == TYPE_PLAN) {
            mPlanAdapter.notifyItemAtPosition();
        }
    }

    /**
     * 获取数据
     * @param pageIndex 页码
     * @param ids 风格id
     */
    private void getData(String pageIndex, String ids) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1") ;
        params.put("act", "28") ;
        params.put("type", "1") ;
        params.put("pageIndex", pageIndex) ;
        // The page size of 5 matches the threshold the success listener uses to detect the last
        // page.
        params.put("pageCount", "5") ;
        params.put("styleIds", ids) ;

        GsonRequest<PlanData> gsonRequest = new GsonRequest<>("https://api.homestyle.example/index.php/api/main", PlanData.class,
                params,
                successfulListener(),
                errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<PlanData> successfulListener() {
        return new Response.Listener<PlanData>() {
            @Override
            public void onResponse(PlanData response) {
                if (TextUtils.equals(response.status, "1")) {
                    if (isRefresh) {
                        mPlans.clear();
                    }
                    mPlans.addAll(response.data);
                    mPlanAdapter.notifyDataSetChanged();

                    // A page of five or more items means there may be another page. For example,
                    // page 1 returning 5 items sets mCurrPage to 2 and hasMore to true. Page 2
                    // then returning 3 items sets hasMore to false and leaves mCurrPage at 2.
                    if (response.data.size() >= 5) {
                        mCurrPage++;
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    ToastUtils.show(getActivity(), response.info);
                }

                // Both spinners stop and isRefresh resets whatever the status, so a non-success
                // status keeps the existing list.
                mRfPlan.setRefreshing(false);
                mLoaderPlan.setRefreshing(false);
                isRefresh = false;
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        // Wraps the base class listener: both spinners stop first, then the base handling runs.
        final Response.ErrorListener listener = super.errorListener();
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRfPlan.setRefreshing(false);
                mLoaderPlan.setRefreshing(false);
                listener.onErrorResponse(error);
            }
        };
    }

    /**
     * 按风格筛选刷新数据
     * @param ids 筛选的风格id
     */
    public void updateStyleIds(String ids) {
        // Resets paging like a pull refresh. It also remembers the filter for later refresh and
        // load-more calls.
        isRefresh = true;
        mCurrPage = 1;
        hasMore = false;
        mCurrStyleIds = ids;
        getData("1", ids);
    }

    /**
     * 无数据时重新加载
     */
    public void networkActive() {
        // Reloads page 1 only when the list exists and is empty. Before onActivityCreated, mPlans
        // is null and nothing happens.
        if (mPlans != null && mPlans.size() < 1) {
            getData("" + 1, mCurrStyleIds);
        }
    }
}
