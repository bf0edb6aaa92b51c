/*
 * Lists goods in a two-column grid, loading them ten per page from the server, with optional style
 * ids as a filter. Pull-to-refresh and update reset to page 1 and set isRefresh so that the next
 * response replaces the list. The bottom loader requests the next page only while hasMore is true.
 * Each response is appended to mGoods, the same list GoodAdapter holds, and the adapter is then
 * notified; hasMore and mCurrPage advance according to how many items came back. Views are found
 * in onViewCreated, before onActivityCreated wires them up and starts the first load.
 */
package com.home.softoutfit.module.match;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.SwipeRefreshLayoutBottom;
import com.home.softoutfit.listener.ABaseGridLayoutManager;
import com.home.softoutfit.listener.OnRecyclerViewScrollListener;
import com.home.softoutfit.listener.OnRecyclerViewScrollLocationListener;
import com.home.softoutfit.model.Good;
import com.home.softoutfit.model.GoodData;
import com.home.softoutfit.network.GsonRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GoodFragment extends BaseFragment {

    private SwipeRefreshLayout mRfGood;
    private SwipeRefreshLayoutBottom mLoaderGood;
    private RecyclerView mRvGood;
    private List<Good> mGoods;
    private GoodAdapter mGoodAdapter;
    /**
     * Next page to request: starts at 1 and is raised only after a full page arrives.
     */
    private int mCurrPage = 1;
    /**
     * True while a page-1 request should replace the list rather than extend it; both listeners
     * clear it.
     */
    public boolean isRefresh = false;
    private boolean hasMore = false;
    /**
     * Last filter passed to update. Refresh and load more reuse it, and "" is sent until update is
     * called.
     */
    private String mCurrStyleIds = "";

    private ProgressDialog mProgressDialog;

    private ABaseGridLayoutManager mLayoutManager;

    public GoodFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
        savedInstanceState) {
        return inflater.inflate(R.layout.fragment_good, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGoods = new ArrayList<>();
        mLayoutManager = new ABaseGridLayoutManager(getActivity(), 2);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setOnRecyclerViewScrollListener(mRvGood,
            new OnRecyclerViewScrollLocationListener() {
                @Override
                public void onTopWhenScrollIdle(RecyclerView recyclerView) {

                }

                @Override
                public void onBottomWhenScrollIdle(RecyclerView recyclerView) {

                }
            });
        mLayoutManager.getRecyclerViewScrollManager().addScrollListener(mRvGood, new
            OnRecyclerViewScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Pull-to-refresh is enabled only when the first item is fully visible, so a
                    // downward drag in the middle of the grid scrolls instead of refreshing.
                    mRfGood.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                }
            });
        mRfGood.setColorSchemeColors(0xFF2C80E3);
        mLoaderGood.setColorSchemeColors(0xFF2C80E3);
        mRvGood.setLayoutManager(mLayoutManager);
        mGoodAdapter = new GoodAdapter(mGoods);
        mRvGood.setAdapter(mGoodAdapter);

        mRfGood.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                mCurrPage = 1;
                getData("1", mCurrStyleIds);
            }
        });

        mLoaderGood.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With no more pages the loader is simply stopped, so its spinner does not stay
                // on.
                if (hasMore) {
                    getData("" + mCurrPage, mCurrStyleIds);
                } else {
                    mLoaderGood.setRefreshing(false);
                }
            }
        });

        // isRefresh is false here, but mGoods is still empty, so appending gives the first page.
        getData("1", mCurrStyleIds);
    }

    private void getData(String pageIndex, String styleIds) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "14");
        params.put("pageIndex", pageIndex);
        // The page size of 10 matches the >= 10 check in successfulListener; change both together.
        params.put("pageCount", "10");
        params.put("styleIds", styleIds);
        GsonRequest<GoodData> gsonRequest = new GsonRequest<>(
            "https://api.example-store.example/index.php/api/main", GoodData.class, params,
            successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<GoodData> successfulListener() {
        return new Response.Listener<GoodData>() {
            @Override
            public void onResponse(GoodData response) {
                // The list is cleared only once the response arrives, so the old items stay on
                // screen while a refresh is in flight.
                if (isRefresh) {
                    mGoods.clear();
                }
                mGoods.addAll(response.data);
                mGoodAdapter.notifyDataSetChanged();
                mRfGood.setRefreshing(false);
                mLoaderGood.setRefreshing(false);
                isRefresh = false;

                // Example: page 1 returns 10 items, so mCurrPage becomes 2 and load more asks for
                // "2". If that returns 7, hasMore turns false and mCurrPage stays 2. A page of
                // exactly 10 always sets hasMore, so loading stops only after a shorter page
                // arrives.
                if (response.data.size() >= 10) {
                    mCurrPage++;
                    hasMore = true;
                } else {
                    hasMore = false;
                }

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
                mRfGood.setRefreshing(false);
                mLoaderGood.setRefreshing(false);
                isRefresh = false;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        };
    }

    /**
     * Called with a new style filter. It shows a progress dialog, remembers the filter and reloads
     * from page 1; whichever listener answers dismisses the dialog.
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

    private void initView(View view) {
        mRvGood = (RecyclerView) view.findViewById(R.id.rv_good);
        mRfGood = (SwipeRefreshLayout) view.findViewById(R.id.rf_good);
        mLoaderGood = (SwipeRefreshLayoutBottom) view.findViewById(R.id.loader_good);
    }
}
