/*
 * Shows a paged list of museums loaded from the server, with pull-down refresh at the top and
 * load-more at the bottom. Initial load, refresh and load-more each call getMuseum with the
 * current page number. The success listener appends to the shared mMuseums list that the adapter
 * displays, or replaces it after a refresh, and uses the returned page size to decide whether
 * another page exists. mCurrPager, hasMore and isRefresh are shared between the swipe listeners
 * and the response callbacks, and both callbacks stop the spinners and clear isRefresh.
 */
package com.home.softoutfit.module.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.home.softoutfit.model.Museum;
import com.home.softoutfit.model.MuseumData;
import com.home.softoutfit.module.home.adapter.MuseumAdapter;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 体验馆列表
 */
public class MuseumActivity extends BaseActivity {

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefresh;
    private SwipeRefreshLayoutBottom mLoader;
    private ABaseLinearLayoutManager mLayoutManager;

    private List<Museum> mMuseums;
    private MuseumAdapter mMuseumAdapter;

    /**
     * Sent as pageIndex and reset to 1 on refresh; it advances only after a full page arrives, so
     * the next load-more asks for the following page.
     */
    private int mCurrPager = 1;// 当前加载到了第几页
    /**
     * Written only by the success listener; while false, load-more just stops its spinner without
     * requesting.
     */
    private boolean hasMore = false;// 是否还有更多数据可以加载
    /**
     * True from a pull-down refresh until its response or error arrives, telling the success
     * listener to clear the list before adding the new first page.
     */
    private boolean isRefresh = false;// 是否是刷新列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_museum);

        initView();
        ToolbarUtils.show(this, mToolbar, true, "附近的体验馆");

        mMuseums = new ArrayList<Museum>();

        // 初始化 RecyclerView
        mLayoutManager = new ABaseLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Pull-down refresh is enabled only while item 0 is fully visible, so a downward drag
        // mid-list scrolls instead of refreshing.
        mLayoutManager.getRecyclerViewScrollManager().addScrollListener(mRecyclerView, new OnRecyclerViewScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 只有当第一个 item 完全可见时，才启动下拉刷新功能
                mRefresh.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        mRefresh.setColorSchemeColors(0xFF2C80E3);
        mLoader.setColorSchemeColors(0xFF2C80E3);
        mMuseumAdapter = new MuseumAdapter(mMuseums);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mMuseumAdapter);

        // 顶部刷新
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 从第一页开始加载
                isRefresh =  true;
                // Restart from page 1; the response for it replaces the whole list because
                // isRefresh is now true.
                mCurrPager = 1;
                getMuseum(mCurrPager+"");
            }
        });
        // 底部刷新
        mLoader.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without the else branch the bottom spinner would keep turning when there is
                // nothing left to load.
                if(hasMore){
                    getMuseum(mCurrPager+"");
                }else {
                    mLoader.setRefreshing(false);
                }
            }
        });

        // First load of page 1; isRefresh is false, so it is appended to the empty list.
        getMuseum(mCurrPager+"");
    }

    private void initView(){
        mToolbar = (Toolbar) findViewById(R.id.toolBar_museum);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView_museum);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh_museum);
        mLoader = (SwipeRefreshLayoutBottom) findViewById(R.id.loader_museum);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFristInto is inherited from BaseActivity; when it is set, a loading dialog is shown,
        // and either response listener dismisses it.
        if(isFristInto){
            ProgressDialogCommon.loading(getSupportFragmentManager());
        }
    }

    /**
     * 请求体验馆列表
     */
    private void getMuseum(String pageIndex) {

        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "10");
        params.put("pageIndex", pageIndex);// 当前页码
        // Page size 10 must match the threshold of 10 checked in the success listener.
        params.put("pageCount", "10");// 每页个数
        params.put("cityName", "上海市");// 城市名

        GsonRequest<MuseumData> gsonRequest = new GsonRequest<MuseumData>(
                "https://api.home-service.example/index.php/api/main",
                MuseumData.class,
                params,
                successfulListener(),
                errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<MuseumData> successfulListener(){
        return new Response.Listener<MuseumData>() {
            @Override
            public void onResponse(MuseumData response) {
                ProgressDialogCommon.dismissLoading();
                // Any status other than "1" leaves the list unchanged and shows the server's info
                // text.
                if (TextUtils.equals(response.status, "1")) {
                    if(isRefresh){// 如果是刷新，则清除
                        mMuseums.clear();
                    }
                    mMuseums.addAll(response.data);
                    mMuseumAdapter.notifyDataSetChanged();
                    // Example: page 1 returns 10 items, so mCurrPager becomes 2 and hasMore is
                    // true; page 2 returns 4, so hasMore is false and mCurrPager stays 2. A final
                    // page of exactly 10 still sets hasMore, and the next request returns fewer.
                    if(response.data.size() >= 10){// 返回的数据数目达到每页个数，说明还有更多数据
                        mCurrPager++;
                        hasMore = true;
                    }else{
                        hasMore = false;
                    }
                } else {
                    ToastUtils.show(MuseumActivity.this, response.info);
                }
                // Both spinners are stopped whichever of them started the request.
                mRefresh.setRefreshing(false);
                mLoader.setRefreshing(false);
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
                mRefresh.setRefreshing(false);
                mLoader.setRefreshing(false);
                isRefresh = false;
            }
        };
    }
}
