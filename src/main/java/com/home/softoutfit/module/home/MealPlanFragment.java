/*
 * Shows a paged list of type-0 plans, filtered by style ids, with pull-to-refresh at the top and
 * load-more at the bottom. Each request asks for five items. mCurrPage, hasMore and isRefresh
 * decide whether a reply replaces or extends mPlans: a refresh, or new style ids, resets to page 1
 * and sets isRefresh, so the next successful reply clears the list first. A full page advances
 * mCurrPage and allows one more load, while a short page ends paging until the next reset.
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
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MealPlanFragment extends BaseFragment {

    /**
     * Sent to the adapter and compared with the host activity's mCurrType in onResume.
     */
    public static final int TYPE_MEAL_PLAN = 0;
    private RecyclerView mRvPlan;
    private SwipeRefreshLayout mRfMealPlan;
    /**
     * Sent as styleIds with every request; only updateStyleIds replaces it.
     */
    private String mCurrStyleIds = "";
    /**
     * The page that load-more will request next. It stays 1 until the first full page arrives.
     */
    private int mCurrPage = 1;
    private List<Plan> mPlans;
    private PlanAdapter mPlanAdapter;
    /**
     * hasMore starts false, so load-more does nothing until a reply has returned a full page.
     */
    private boolean isRefresh, hasMore;
    private ABaseLinearLayoutManager mLayoutManager;
    private SwipeRefreshLayoutBottom mLoaderPlan;

    public static MealPlanFragment newInstance() {

        Bundle args = new Bundle();

        MealPlanFragment fragment = new MealPlanFragment();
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
        return inflater.inflate(R.layout.fragment_meal_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mRfMealPlan = (SwipeRefreshLayout) view.findViewById(R.id.rf_mealPlan);
        mRvPlan = (RecyclerView) view.findViewById(R.id.rv_setMealScheme);
        mLoaderPlan = (SwipeRefreshLayoutBottom)view.findViewById(R.id.loader_mealPlan);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPlans = new ArrayList<>();
        mLayoutManager = new ABaseLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(ABaseLinearLayoutManager.VERTICAL);
        mLayoutManager.setOnRecyclerViewScrollLocationListener(mRvPlan, new OnRecyclerViewScrollLocationListener(){

            @Override
            public void onTopWhenScrollIdle(RecyclerView recyclerView) {

            }

            @Override
            public void onBottomWhenScrollIdle(RecyclerView recyclerView) {

            }
        });
        mLayoutManager.getRecyclerViewScrollManager().addScrollListener(mRvPlan, new OnRecyclerViewScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // pull-to-refresh only while the list is scrolled to the top
                mRfMealPlan.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        mRfMealPlan.setColorSchemeColors(0xff2c80e3);
        mLoaderPlan.setColorSchemeColors(0xff2c80e3);
        mRvPlan.setLayoutManager(mLayoutManager);
        mRvPlan.setItemAnimator(new DefaultItemAnimator());
        mPlanAdapter = new PlanAdapter(getActivity(), mPlans, TYPE_MEAL_PLAN);
        mRvPlan.setAdapter(mPlanAdapter);

        // A pull resets paging and reloads page 1. Without a network it only stops the spinner, so
        // the list and page state are kept.
        mRfMealPlan.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mRfMealPlan.setRefreshing(false);
                } else {
                    isRefresh = true;
                    mCurrPage = 1;
                    hasMore = false;
                    getData("1", mCurrStyleIds);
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
                    // When paging has ended, the bottom spinner is stopped at once so that it does
                    // not stay visible with no request pending.
                    if (hasMore) {
                        getData(mCurrPage + "", mCurrStyleIds);
                    } else {
                        mLoaderPlan.setRefreshing(false);
                    }
                }
            }
        });
        // The first load shows the blocking dialog, which the success and error listeners dismiss.
        // Without a network, nothing is requested until a refresh or networkActive.
        if (NetworkUtils.networkActive(getActivity())) {
            ProgressDialogCommon.loading(getActivity().getSupportFragmentManager());
            getData("1", mCurrStyleIds);
        } else {
            ToastUtils.show(getActivity(), "请连接网络");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts the host to FindPlanActivity, so hosting this fragment in any other activity
        // throws a ClassCastException. The adapter call runs only while this fragment's type is
        // the current one.
        if (((FindPlanActivity)getActivity()).mCurrType == TYPE_MEAL_PLAN) {
            mPlanAdapter.notifyItemAtPosition();
        }
    }

    private void getData(String pageIndex, String ids) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "28");
        params.put("type", "0");
        params.put("pageIndex", pageIndex);
        // The success listener compares the reply size with this same 5 to decide whether more
        // pages exist.
        params.put("pageCount", "5");
        params.put("styleIds", ids);
        GsonRequest<PlanData> gsonRequest = new GsonRequest<>("https://api.example/index.php/api/main", PlanData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<PlanData> successfulListener() {
        return new Response.Listener<PlanData>() {
            @Override
            public void onResponse(PlanData response) {
                ProgressDialogCommon.dismissLoading();
                if (TextUtils.equals(response.status, "1")) {
                    // The list is cleared only when the reply answers a refresh, so load-more
                    // replies are appended after the items already shown.
                    if (isRefresh) {
                        mPlans.clear();
                    }
                    mPlans.addAll(response.data);
                    mPlanAdapter.notifyDataSetChanged();
                    // For example, page 1 with 5 items makes mCurrPage 2 and hasMore true. A
                    // following page 2 with 3 items sets hasMore false and leaves mCurrPage at 2.
                    if (response.data.size() >= 5) {
                        mCurrPage++;
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    ToastUtils.show(getActivity(), response.info);
                }
                // Both spinners are stopped and isRefresh is cleared whatever the status, so a
                // refused reply does not leave the next load-more clearing the list.
                mRfMealPlan.setRefreshing(false);
                mLoaderPlan.setRefreshing(false);
                isRefresh = false;
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
                mRfMealPlan.setRefreshing(false);
                mLoaderPlan.setRefreshing(false);
                isRefresh = false;
            }
        };
    }

    /**
     * Unlike the pull-to-refresh path, this skips the network check and the loading dialog. It
     * must be called after onActivityCreated, because the reply writes to mPlans and mPlanAdapter.
     */
    public void updateStyleIds(String ids) {

        isRefresh = true;
        mCurrPage = 1;
        hasMore = false;
        mCurrStyleIds = ids;
        getData("1", ids);
    }

    /**
     * Reloads page 1 only when the list exists and is still empty. Before onActivityCreated,
     * mPlans is null and nothing is requested. Because the list is empty, appending the reply has
     * the same result as a refresh.
     */
    public void networkActive() {
        if (mPlans != null && mPlans.size() < 1) {
            getData("1", mCurrStyleIds);
        }
    }
}
