/*
 * Shows a fans list in a RecyclerView, loading ten entries per page from the server, with
 * pull-to-refresh and load-more. Views are looked up in onViewCreated, and onActivityCreated wires
 * the layout manager, adapter and both listeners before requesting the first page. getFans posts
 * the request, and successfulListener appends the reply to mAttentions, which AttentionAdapter
 * displays; after a refresh it replaces the list instead. A full page advances mCurrPager. A
 * failure stops both spinners and then shows the server's info message or passes the error on to
 * the inherited error listener.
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
import com.home.softoutfit.model.Attention;
import com.home.softoutfit.model.AttentionData;
import com.home.softoutfit.module.my.adapter.AttentionAdapter;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.NetworkUtils;
import com.home.softoutfit.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 我的粉丝
 */

public class MyFansFragment extends BaseFragment {

    private SwipeRefreshLayout mRefreshTop;
    private SwipeRefreshLayoutBottom mRefreshBottom;
    private RecyclerView mRecyclerView;
    private ABaseLinearLayoutManager mLayoutManager;
    private List<Attention> mAttentions;
    private AttentionAdapter mAttentionAdapter;
    /**
     * Page for the next request; refresh resets it to 1 before requesting, and load-more reuses it
     * as advanced by the last full page.
     */
    private int mCurrPager = 1;
    /**
     * Makes the next successful reply replace the list instead of appending to it.
     */
    private boolean isRefresh = false;
    /**
     * True only after a page of at least ten entries; it gates load-more.
     */
    private boolean hasMore = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_fans,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are only looked up here; everything that uses them is configured in
        // onActivityCreated.
        mRefreshTop = (SwipeRefreshLayout)view.findViewById(R.id.refreshTop_fans);
        mRefreshBottom = (SwipeRefreshLayoutBottom)view.findViewById(R.id.refreshBottom_fans);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycleView_fans);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLayoutManager = new ABaseLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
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
                // Pull-to-refresh is enabled only while the first item is fully visible.
                mRefreshTop.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        mRefreshBottom.setColorSchemeColors(0xff2c80e3);
        mRefreshTop.setColorSchemeColors(0xff2c80e3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAttentions = new ArrayList<>();
        // The adapter is built on mAttentions, so each change to the list is followed by
        // notifyDataSetChanged.
        mAttentionAdapter = new AttentionAdapter(mAttentions);
        mRecyclerView.setAdapter(mAttentionAdapter);
        mRefreshTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.networkActive(getActivity())){
                    ToastUtils.show(getActivity(),"请连接网路");
                    mRefreshTop.setRefreshing(false);
                }else{
                    isRefresh = true;
                    // Paging restarts at 1 before the request, so a successful full first page
                    // then advances it to 2.
                    mCurrPager = 1;
                    getFans(""+mCurrPager);
                }
            }
        });

        mRefreshBottom.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetworkUtils.networkActive(getActivity())){
                    ToastUtils.show(getActivity(),"请连接网路");
                    mRefreshBottom.setRefreshing(false);
                }else{
                    // hasMore is false until a full page arrives, so an early load-more only stops
                    // the spinner.
                    if (hasMore){
                        getFans(""+mCurrPager);
                    }else{
                        mRefreshBottom.setRefreshing(false);
                    }
                }
            }
        });
        getFans(""+mCurrPager);
    }

    private void getFans(String pager){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("mod","1");
        params.put("act","33");
        params.put("type","1");
        params.put("pageIndex",pager);
        // Ten entries per page; a reply with fewer ends paging in successfulListener.
        params.put("pageCount","10");
        GsonRequest<AttentionData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", AttentionData.class, params,
                successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<AttentionData> successfulListener() {
        return new Response.Listener<AttentionData>() {
            @Override
            public void onResponse(AttentionData response) {
                // Only status "1" counts as success; otherwise the server's info text is shown and
                // the list stays as it is.
                if (TextUtils.equals(response.status,"1")){
                    if (isRefresh)
                        mAttentions.clear();
                    mAttentions.addAll(response.data);
                    mAttentionAdapter.notifyDataSetChanged();
                    mRefreshTop.setRefreshing(false);
                    mRefreshBottom.setRefreshing(false);
                    isRefresh = false;
                    // At least ten entries (the page size) means another page may exist; for
                    // example, a full first page leaves mCurrPager at 2.
                    if (response.data.size() >= 10){
                        mCurrPager ++;
                        hasMore = true;
                    }else{
                        hasMore = false;
                    }
                }else{
                    mRefreshTop.setRefreshing(false);
                    mRefreshBottom.setRefreshing(false);
                    ToastUtils.show(getActivity(),response.info);
                }
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        // Obtained once so the wrapper can hand the error to the inherited handling after stopping
        // the spinners.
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
}
