/*
 * Shows the user's paid orders in a paged list with pull-down refresh and pull-up load-more. Each
 * fetch goes through getPayOrder, which posts a request whose reply reaches successfulListener or
 * errorListener. Those listeners share the mutable state mCurrPage, hasMore and isRefresh with the
 * two refresh callbacks. A refresh requests page 1 and replaces the rows, while load-more requests
 * mCurrPage and appends. The views must be found in onViewCreated before onActivityCreated wires
 * them up and starts the first fetch.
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
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PayOrderFragment extends BaseFragment {

    private SwipeRefreshLayout mRefreshTop;
    private SwipeRefreshLayoutBottom mRefreshBottom;
    private RecyclerView mRecyclerView;
    private ABaseLinearLayoutManager mLayoutManager;
    /**
     * 付款订单
     */
    private List<PayOrder> mOrders;
    private PayOrderAdapter mOrderAdapter;

    /**
     * Holds the next page to request: it starts at 1 and moves forward only when a full page of 10
     * rows arrives.
     */
    private int mCurrPage = 1;
    private boolean isRefresh = false;//是否需要刷新
    /**
     * This is set only by a successful response, so a load-more attempt before the first page
     * arrives just stops the bottom spinner.
     */
    private boolean hasMore = false;//是否更多数据

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_order,
                container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up here, and onActivityCreated uses them straight away, so it
        // relies on this running first.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView_payOrder);
        mRefreshTop = (SwipeRefreshLayout) view.findViewById(R.id.refreshTop_payOrder);
        mRefreshBottom = (SwipeRefreshLayoutBottom) view.findViewById(R.id.refreshBottom_payOrder);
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
                // Pull-down refresh is turned on only while item 0 is fully visible, so dragging
                // down in the middle of the list scrolls it instead of refreshing.
                mRefreshTop.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        //设置下拉刷新的按钮的颜色
        mRefreshTop.setColorSchemeColors(0xff2c80e3);
        mRefreshBottom.setColorSchemeColors(0xff2c80e3);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mOrders = new ArrayList<>();
        // The adapter is given this same list, and the success listener changes mOrders in place
        // before notifying, so the field must not be replaced with a new list.
        mOrderAdapter = new PayOrderAdapter(mOrders,MyPayOrderActivity.TYPE_PAY);
        mRecyclerView.setAdapter(mOrderAdapter);

        mRefreshTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mRefreshTop.setRefreshing(false);
                } else {
                    // A refresh always asks for page 1, and the flag makes the response clear the
                    // old rows and restart the page count first.
                    isRefresh = true;
                    getPayOrder("1");
                }
            }
        });

        mRefreshBottom.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    mRefreshBottom.setRefreshing(false);
                } else {
                    // When hasMore is false, no request is sent, and the spinner has to be stopped
                    // here because no listener will do it.
                    if (hasMore) {
                        /**
                         * 加载更多订单
                         */
                        getPayOrder(mCurrPage + "");
                    } else {
                        mRefreshBottom.setRefreshing(false);
                    }
                }
            }
        });

        // The loading dialog is shown before the first fetch, and both listeners dismiss it.
        ProgressDialogCommon.loading(getActivity().getSupportFragmentManager());
        // On the first fetch mCurrPage is 1 and isRefresh is false, so page 1 is appended to the
        // empty list.
        getPayOrder(mCurrPage+"");
    }


    /**
     * 获取付款订单
     * @param pageIndex 页码
     */
    private void getPayOrder(String pageIndex) {

        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "71");
        params.put("pageIndex", pageIndex);
        // This page size must match the >= 10 check in successfulListener, or hasMore will be
        // judged against the wrong size.
        params.put("pageCount", "10");
        params.put("type", "0");
        // The reply is delivered to successfulListener, and failures go to the errorListener
        // overridden below.
        GsonRequest<PayOrderData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", PayOrderData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }


    /**
     * 成功处理
     *
     * @return 结果处理类
     */
    private Response.Listener<PayOrderData> successfulListener() {
        return new Response.Listener<PayOrderData>() {
            @Override
            public void onResponse(PayOrderData response) {
                ProgressDialogCommon.dismissLoading();
                // Any status other than "1" shows the server's info text and leaves the rows,
                // mCurrPage and hasMore unchanged.
                if (TextUtils.equals(response.status, "1")) {
                    if (isRefresh) {
                        mOrders.clear();
                        // The page count is reset before the check below, so a full first page of
                        // a refresh sets mCurrPage to 2.
                        mCurrPage = 1;
                    }
                    mOrders.addAll(response.data);
                    mOrderAdapter.notifyDataSetChanged();
                    // For example, with mCurrPage at 2, 10 rows make it 3 with hasMore true, while
                    // 4 rows leave it at 2 and stop further load-more.
                    if (response.data.size() >= 10) {
                        mCurrPage++;
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    ToastUtils.show(getActivity(), response.info);
                }
                // Both spinners are cleared whichever gesture started the request.
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
                // The flag is cleared so the next load-more appends rather than replacing the
                // rows.
                isRefresh = false;
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        // mCurrPage and hasMore are left as they were, so retrying load-more asks for the same
        // page again.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
                isRefresh = false;
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
            }
        };
    }
}
