/*
 * Shows a paged list of orders loaded from a server, with pull-to-refresh at the top and load-more
 * at the bottom. Both gestures and the first load call getOrder with the page number in
 * mCurrPager; the shared success and error listeners stop both spinners and update the paging
 * state. Pages hold ten items: a full page advances mCurrPager and sets hasMore, a short page
 * clears hasMore so later load-more gestures only stop their spinner. Refresh sets isFresh and
 * resets to page one, so the next successful response replaces the list instead of appending. The
 * list object is shared with TaoOrderAdapter, which removes rows from it directly.
 */
package com.home.softoutfit.module.discovery;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.SwipeRefreshLayoutBottom;
import com.home.softoutfit.listener.ABaseLinearLayoutManager;
import com.home.softoutfit.listener.OnRecyclerViewScrollListener;
import com.home.softoutfit.listener.OnRecyclerViewScrollLocationListener;
import com.home.softoutfit.model.TaoOrder;
import com.home.softoutfit.model.TaoOrderData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.NetworkUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class TaoOrderActivity extends BaseActivity {

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefresh;
    private SwipeRefreshLayoutBottom mLoader;
    private ABaseLinearLayoutManager mLayoutManager;

    private TaoOrderAdapter mTaoOrderAdapter;
    private List<TaoOrder> mOrders;

    /**
     * Page to request next; starts at 1, is reset to 1 by refresh and is advanced only by a
     * successful full page.
     */
    private int mCurrPager = 1;

    /**
     * Set by a refresh and cleared by every response, success or error; while true, a successful
     * response clears mOrders before adding.
     */
    private boolean isFresh = false;
    /**
     * Starts false, so a load-more gesture before the first full page arrives only stops its
     * spinner.
     */
    private boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tao_order);
        iniView();
        ToolbarUtils.show(this, mToolbar, true, "淘订单");

        mLayoutManager = new ABaseLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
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
                // Pull-to-refresh is allowed only while the first row is fully visible, so a
                // downward drag in the middle of the list scrolls instead of refreshing.
                mRefresh.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        mRefresh.setColorSchemeColors(0xFF2C80E3);
        mLoader.setColorSchemeColors(0xFF2C80E3);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The same list instance is handed to the adapter, so changes made here and row removals
        // in the adapter act on one list; each change here needs notifyDataSetChanged.
        mOrders = new ArrayList<>();
        mTaoOrderAdapter = new TaoOrderAdapter(mOrders);
        mRecyclerView.setAdapter(mTaoOrderAdapter);

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network no request is sent and the spinner is stopped at once, since
                // no response would arrive to stop it.
                if (!NetworkUtils.networkActive(TaoOrderActivity.this)) {
                    ToastUtils.show(TaoOrderActivity.this, "请连接网络");
                    mRefresh.setRefreshing(false);
                } else {
                    isFresh = true;
                    // Example: after two full pages mCurrPager is 3; refresh sets it back to 1,
                    // and a full first page then moves it to 2.
                    mCurrPager = 1;
                    getOrder(mCurrPager + "");
                }
            }
        });
        mLoader.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetworkUtils.networkActive(TaoOrderActivity.this)) {
                    ToastUtils.show(TaoOrderActivity.this, "请连接网络");
                    mLoader.setRefreshing(false);
                } else {
                    // mCurrPager already points at the next page, because it was advanced when the
                    // previous full page arrived.
                    if (hasMore) {
                        getOrder(mCurrPager + "");
                    } else {
                        mLoader.setRefreshing(false);
                    }
                }
            }
        });
        // The first load uses page 1 with isFresh false; mOrders is still empty, so appending
        // gives the same result as replacing.
        getOrder(mCurrPager + "");
    }

    private void iniView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_taoOrder);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView_taoOrder);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh_taoOrder);
        mLoader = (SwipeRefreshLayoutBottom) findViewById(R.id.loader_taoOrder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFristInto comes from BaseActivity; the loading dialog is dismissed by either response
        // listener.
        if (isFristInto) {
            ProgressDialogCommon.loading(getSupportFragmentManager());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void getOrder(String pager) {
        // TreeMap keeps the parameters ordered by key.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "41");
        params.put("pageIndex", pager);
        // pageCount is the page size; successfulListener compares against the same 10 to decide
        // whether more pages exist.
        params.put("pageCount", "10");
        GsonRequest<TaoOrderData> gsonRequest = new GsonRequest<TaoOrderData>(
                "https://api.shop.example/index.php/api/main", TaoOrderData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<TaoOrderData> successfulListener() {
        return new Response.Listener<TaoOrderData>() {
            @Override
            public void onResponse(TaoOrderData response) {
                ProgressDialogCommon.dismissLoading();
                // Any status other than "1" leaves the list and paging state as they were, but the
                // spinners below are still stopped.
                if (TextUtils.equals(response.status, "1")) {
                    if (isFresh) {
                        mOrders.clear();
                    }
                    mOrders.addAll(response.data);
                    mTaoOrderAdapter.notifyDataSetChanged();
                    // Example: a page of 10 rows sets hasMore and moves mCurrPager from 1 to 2; if
                    // the first page has only 7 rows, hasMore is cleared and mCurrPager stays at
                    // 1.
                    if (response.data.size() >= 10) {
                        hasMore = true;
                        mCurrPager++;
                    } else {
                        hasMore = false;
                    }
                }
                // Reset after every response so a later load-more appends rather than replacing.
                isFresh = false;
                mRefresh.setRefreshing(false);
                mLoader.setRefreshing(false);
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
                isFresh = false;
                mRefresh.setRefreshing(false);
                mLoader.setRefreshing(false);
            }
        };
    }
}
