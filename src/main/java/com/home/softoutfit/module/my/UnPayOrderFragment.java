/*
 * Lists PayOrder entries fetched with type "1", ten per page, in a RecyclerView through
 * PayOrderAdapter in TYPE_UNPAY mode. onActivityCreated sets up the layout manager, scroll hooks
 * and both refresh controls, then requests mCurrPage. Refresh and load-more share mCurrPage,
 * isRefresh and hasMore with the success listener. Unlike the booking list, the page count is
 * reset when the refresh reply arrives, not when it is requested. A reply with a status other than
 * "1" shows the server's info text. errorListener wraps the base class's handler and then resets
 * local state.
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
import com.home.softoutfit.model.PayOrder;
import com.home.softoutfit.model.PayOrderData;
import com.home.softoutfit.module.my.adapter.PayOrderAdapter;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.NetworkUtils;
import com.home.softoutfit.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 待支付的订单
 */
public class UnPayOrderFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshTop;
    private SwipeRefreshLayoutBottom mRefreshBottom;
    private ABaseLinearLayoutManager mLayoutManager;
    private PayOrderAdapter mOrderAdapter;

    private List<PayOrder> mOrders;
    private int mCurrPage = 1;
    private boolean isRefresh = false;
    private boolean hasMore = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_un_pay_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView_unPayOrder);
        mRefreshTop = (SwipeRefreshLayout) view.findViewById(R.id.refreshTop_unPayOrder);
        mRefreshBottom = (SwipeRefreshLayoutBottom) view.findViewById(R.id.refreshBottom_unPayOrder);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLayoutManager = new ABaseLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Both location callbacks are empty, so reaching the top or bottom triggers nothing here.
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
                // Top refresh is allowed only while item 0 is fully visible. A partly scrolled
                // first row keeps it off.
                mRefreshTop.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        mRefreshBottom.setColorSchemeColors(0xff2c80e3);
        mRefreshTop.setColorSchemeColors(0xff2c80e3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mOrders = new ArrayList<>();
        // The adapter is handed mOrders, and the success listener adds to that list before calling
        // notifyDataSetChanged.
        mOrderAdapter = new PayOrderAdapter(mOrders, MyPayOrderActivity.TYPE_UNPAY);
        mRecyclerView.setAdapter(mOrderAdapter);

        mRefreshTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 判断网络连接状况
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mRefreshTop.setRefreshing(false);
                } else {
                    // Refresh asks for page 1; isRefresh makes the reply replace mOrders
                    // instead of appending to it, and restart the page count.
                    isRefresh = true;
                    getUnPayOrder("1");
                }
            }
        });

        mRefreshBottom.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 判断网络连接状况
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mRefreshBottom.setRefreshing(false);
                } else {
                    if (hasMore) {
                        // Requests the page after the last full one. mCurrPage was advanced by the
                        // previous full reply.
                        getUnPayOrder(mCurrPage + "");
                    } else {
                        mRefreshBottom.setRefreshing(false);
                    }
                }
            }
        });

        // The first load, page 1, runs without the loading dialog that the booking list shows.
        getUnPayOrder(mCurrPage + "");
    }

    private void getUnPayOrder(String pageIndex) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        // "type" here is "1", and the reply is parsed as PayOrderData.
        params.put("act", "71");
        params.put("pageIndex", pageIndex);
        params.put("pageCount", "10");
        params.put("type", "1");
        GsonRequest<PayOrderData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", PayOrderData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<PayOrderData> successfulListener() {
        return new Response.Listener<PayOrderData>() {
            @Override
            public void onResponse(PayOrderData response) {
                if (TextUtils.equals(response.status, "1")) {
                    // Only a reply with status "1" touches the list and the paging state.
                    if (isRefresh) {
                        // Example: after three full pages, mCurrPage is 4. A refresh reply of 10
                        // orders resets it to 1, and the check below makes it 2.
                        mOrders.clear();
                        mCurrPage = 1;
                    }
                    mOrders.addAll(response.data);
                    mOrderAdapter.notifyDataSetChanged();
                    // Ten matches the pageCount sent; a shorter page means there is nothing more
                    // to load.
                    if (response.data.size() >= 10) {
                        mCurrPage++;
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    ToastUtils.show(getActivity(), response.info);
                }
                // Both spinners stop whatever the status. isRefresh is cleared so the next
                // load-more appends.
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
                isRefresh = false;
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        // The base handler runs first, then this fragment stops its spinners and clears isRefresh.
        // The next successful load then appends instead of replacing.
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
}
