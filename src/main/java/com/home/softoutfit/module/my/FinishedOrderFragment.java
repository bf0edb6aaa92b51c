/*
 * Shows a paged, pull-to-refresh list of finished orders fetched from the server ten at a time.
 * onActivityCreated wires the layout manager, both refresh layouts and the adapter, then requests
 * the first page. getFinishedOrder posts the request, and successfulListener merges the returned
 * orders into mOrders, which the adapter holds by reference. The refresh callbacks and the
 * response handlers share mCurrPage, hasMore and isRefresh: a pull-down refresh or addItem reloads
 * page 1 and replaces the list, while loading more appends the page held in mCurrPage. Both
 * refresh indicators are stopped after every success or error response.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.SwipeRefreshLayoutBottom;
import com.home.softoutfit.listener.ABaseLinearLayoutManager;
import com.home.softoutfit.listener.OnRecyclerViewScrollListener;
import com.home.softoutfit.listener.OnRecyclerViewScrollLocationListener;
import com.home.softoutfit.model.Order;
import com.home.softoutfit.model.OrderData;
import com.home.softoutfit.module.my.adapter.RobOrderAdapter;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.NetworkUtils;
import com.home.softoutfit.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FinishedOrderFragment extends BaseFragment {
    /**
     * Backing list handed to the adapter. It is changed in place, so the adapter sees each update
     * after notifyDataSetChanged.
     */
    private List<Order> mOrders;
    private RobOrderAdapter mOrderAdapter;
    private RecyclerView mRecyclerView;
    private ABaseLinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mRefreshTop;
    private SwipeRefreshLayoutBottom mRefreshBottom;
    /**
     * Page number the next load-more request asks for. It advances only after a full page arrives.
     */
    private int mCurrPage = 1;
    /**
     * True while a reload of page 1 is pending, so the response replaces the list instead of
     * appending to it. Both response handlers clear it.
     */
    private boolean isRefresh = false;
    /**
     * Whether the last page came back full, meaning at least 10 orders. Load-more only sends a
     * request while this is true.
     */
    private boolean hasMore = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_finished_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView_finishedOrder);
        mRefreshTop = (SwipeRefreshLayout) view.findViewById(R.id.refreshTop_finishedOrder);
        mRefreshBottom = (SwipeRefreshLayoutBottom) view.findViewById(R.id.refreshBottom_finishedOrder);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLayoutManager = new ABaseLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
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
                // Pull-down refresh is enabled only while item 0 is fully visible, so a downward
                // drag elsewhere in the list scrolls it instead of starting a refresh.
                mRefreshTop.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        // 设置刷新圈的颜色
        mRefreshTop.setColorSchemeColors(0xff2c80e3);
        mRefreshBottom.setColorSchemeColors(0xff2c80e3);
        // 设置RecyclerView属性
        mRecyclerView.setLayoutManager(mLayoutManager);
        mOrders = new ArrayList<>();
        mOrderAdapter = new RobOrderAdapter(mOrders);
        mRecyclerView.setAdapter(mOrderAdapter);
        // 顶部刷新的回调接口
        mRefreshTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once, because no response handler
                // will run to stop it.
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mRefreshTop.setRefreshing(false);
                } else {
                    isRefresh = true;
                    // isRefresh is set before the request so that the response clears the old
                    // orders and resets paging.
                    getFinishedOrder("1");
                }
            }
        });
        // 底部刷新的回调接口
        mRefreshBottom.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mRefreshBottom.setRefreshing(false);
                } else {
                    // When the previous page was short there is nothing more to fetch, so the
                    // bottom spinner is just stopped.
                    if (hasMore) {
                        getFinishedOrder(mCurrPage + "");
                    } else {
                        mRefreshBottom.setRefreshing(false);
                    }
                }
            }
        });
        // Initial load with mCurrPage, which is 1 on first creation. The adapter and refresh views
        // must already be set up, because the response handlers write to them.
        getFinishedOrder(mCurrPage + "");
    }

    /**
     * 获取状态为已完结的订单
     */
    private void getFinishedOrder(String pageIndex) {
        // Parameters are kept sorted by key in a TreeMap. The pageCount of 10 must match the
        // full-page threshold used in successfulListener.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "49");
        params.put("pageIndex", pageIndex);
        params.put("pageCount", "10");
        params.put("type", "2");
        GsonRequest<OrderData> gsonRequest = new GsonRequest<>("https://api.app.example/index.php/api/main", OrderData.class,
                params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<OrderData> successfulListener() {
        return new Response.Listener<OrderData>() {
            @Override
            public void onResponse(OrderData response) {
                if (TextUtils.equals(response.status, "1")) {
                    // The reset happens before the page increment below, so a refreshed full first
                    // page leaves mCurrPage at 2.
                    if (isRefresh) {
                        mOrders.clear();
                        mCurrPage = 1;
                    }
                    mOrders.addAll(response.data);
                    mOrderAdapter.notifyDataSetChanged();
                    // Example: page 1 returns 10 orders, so mCurrPage becomes 2 and hasMore
                    // becomes true. Page 2 then returns 4, which are appended while mCurrPage
                    // stays 2 and hasMore turns false.
                    if (response.data.size() >= 10) {
                        mCurrPage++;
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    // On a non-success status the current list is kept and the server's info text
                    // is shown.
                    ToastUtils.show(getActivity(), response.info);
                }
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
                isRefresh = false;
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        // Wraps the base class listener so its handling still runs, then clears the refresh flag
        // and stops both spinners.
        final Response.ErrorListener listener = super.errorListener();
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
                isRefresh = false;
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
            }
        };
    }

    /**
     * Public hook that reloads page 1 and replaces the list. It takes the same path as a pull-down
     * refresh but skips the network check.
     */
    public void addItem() {
        isRefresh = true;
        getFinishedOrder("1");
    }
}
