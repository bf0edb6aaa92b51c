/*
 * Shows a paged, searchable list of designers in a RecyclerView, fetched ten at a time from a POST
 * endpoint. onActivityCreated wires up the list, its adapter and two swipe layouts, then loads
 * page 1. Pull-down refresh, pull-up load-more and searchDesigner all go through getMenDesigner
 * with a page number and a keyword. One success listener merges each response into the shared
 * list, using isRefresh and isSearch to choose between replacing and appending, and uses the page
 * size to set hasMore and advance mCurrPage. Failures only stop the spinners and the dialog.
 */
package com.home.softoutfit.api.maps;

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
import com.home.softoutfit.MainApplication;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.SwipeRefreshLayoutBottom;
import com.home.softoutfit.listener.ABaseLinearLayoutManager;
import com.home.softoutfit.listener.OnRecyclerViewScrollListener;
import com.home.softoutfit.listener.OnRecyclerViewScrollLocationListener;
import com.home.softoutfit.model.DesignerListData;
import com.home.softoutfit.model.DesignerListItem;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.NetworkUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 男装设计师列表
 */
public class MenDesignerFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshTop;
    private SwipeRefreshLayoutBottom mRefreshBottom;
    /**
     * Next page to request, starting at 1. It advances only after a successful page of 10 or more
     * items, so a failed or short page is requested again by the next call.
     */
    private int mCurrPage = 1;
    private ABaseLinearLayoutManager mLayoutManager;
    private List<DesignerListItem> mMenList;
    private DesignerAdapter mMenDesignerAdapter;
    /**
     * A pull-down refresh sets isRefresh and searchDesigner sets isSearch; either one makes the
     * next successful response clear the list before adding, and both are reset after that
     * response.
     */
    private boolean isRefresh = false;
    /**
     * True when the last successful page held 10 or more items; load-more only sends a request
     * while it is true.
     */
    private boolean hasMore = false;
    private boolean isSearch = false;
    private boolean isLoad = false;
    /**
     * Keyword of the list shown: set by a search, kept by load-more, cleared by a refresh.
     */
    private String mKeyword = "";
    /**
     * Passed to DesignerAdapter with the list; the request's type parameter is a separate literal.
     */
    private static final String MEN = "2";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_designerlist_men, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up here because onActivityCreated, which runs afterwards, configures
        // them.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView_men_designer);
        mRefreshTop = (SwipeRefreshLayout) view.findViewById(R.id.refreshTop_men_designer);
        mRefreshBottom = (SwipeRefreshLayoutBottom) view.findViewById(R.id.refreshBottom_men_designer);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLayoutManager = new ABaseLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setOnRecyclerViewScrollLocationListener(mRecyclerView,
                new OnRecyclerViewScrollLocationListener() {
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
                // Pull-down refresh works only while item 0 is fully visible, so dragging down
                // mid-list scrolls instead. Once item 0 is partly scrolled off, the first fully
                // visible position is 1 and refresh turns off.
                mRefreshTop.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        mRefreshBottom.setColorSchemeColors(0xFF2C80E3);
        mRefreshTop.setColorSchemeColors(0xFF2C80E3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter holds this same list object, so the success listener changes it in place and
        // then calls notifyDataSetChanged.
        mMenList = new ArrayList<DesignerListItem>();
        mMenDesignerAdapter = new DesignerAdapter(mMenList, MEN);
        mRecyclerView.setAdapter(mMenDesignerAdapter);
        mRefreshTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络");
                    // With no network no request is sent and no listener will run, so the spinner
                    // started by the gesture is stopped here.
                    mRefreshTop.setRefreshing(false);
                } else {
                    // Refresh starts over at page 1 with no keyword, which drops any search, and
                    // isRefresh makes the response replace the list.
                    mCurrPage = 1;
                    isRefresh = true;
                    mKeyword = "";
                    getMenDesigner("" + mCurrPage, "1", "");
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
                    isLoad = true;
                    if (hasMore) {
                        ToastUtils.show(getActivity(), "加载成功");
                        // The stored keyword keeps a search filter across pages, and mCurrPage
                        // already points at the next page because the last success advanced it.
                        getMenDesigner("" + mCurrPage, "1", mKeyword);
                    } else {
                        // A short last page means there is nothing to fetch, so only the spinner
                        // is stopped.
                        ToastUtils.show(getActivity(), "没有更多设计师");
                        mRefreshBottom.setRefreshing(false);
                    }
                }
            }
        });
        // The loading dialog shown here is dismissed by whichever listener handles the first
        // response.
        ProgressDialogCommon.loading(getActivity().getSupportFragmentManager());
        getMenDesigner("" + mCurrPage, "1", "");
    }

    /**
     * 获取男装设计师
     *
     * @param page 页码
     * @param type 男装，女装
     * @param name 关键字
     */
    private void getMenDesigner(String page, String type, String name) {
        // The TreeMap hands the parameters to GsonRequest in key order. pageCount fixes the page
        // size at 10, the number the success listener compares against.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("mod", "1");
        map.put("act", "64");
        map.put("pageIndex", page);
        map.put("pageCount", "10");
        map.put("lat", MainApplication.geoLat + "");
        map.put("lng", MainApplication.geoLng + "");
        map.put("type", type);
        map.put("keyword", name);
        GsonRequest<DesignerListData> request = new GsonRequest<DesignerListData>("https://api.designer-shop.example/index.php/api/main", DesignerListData.class,
                map, successfulListener(), errorListener());
        // doPost is inherited from BaseFragment; the result arrives in one of the two listeners
        // built above.
        doPost(request);
    }

    /**
     * 解析Success
     */
    private Response.Listener<DesignerListData> successfulListener() {
        return new Response.Listener<DesignerListData>() {
            @Override
            public void onResponse(DesignerListData response) {
                ProgressDialogCommon.dismissLoading();
                // Only status "1" counts as success. Any other status shows response.info, stops
                // the spinners and leaves the list, the flags and the page number unchanged.
                if (TextUtils.equals(response.status, "1")) {
                    if (isRefresh) {
                        mMenList.clear();
                    }
                    if (isSearch) {
                        mMenList.clear();
                    }
                    // With neither flag set, this is a load-more and the new page is appended
                    // after the existing items.
                    mMenList.addAll(response.data);
                    mMenDesignerAdapter.notifyDataSetChanged();
                    mRefreshTop.setRefreshing(false);
                    mRefreshBottom.setRefreshing(false);
                    isRefresh = false;
                    isSearch = false;
                    // With 10 items returned for page 2, mCurrPage becomes 3 and hasMore becomes
                    // true. With 7 items the page stays at 2 and load-more stops asking.
                    if (response.data.size() >= 10) {
                        mCurrPage++;
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    ToastUtils.show(getActivity(), response.info);
                    mRefreshTop.setRefreshing(false);
                    mRefreshBottom.setRefreshing(false);
                }
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
                // Only the spinners and the dialog are reset before the error goes to
                // BaseFragment's handler. mCurrPage and the flags are left as they were, so a
                // pending refresh or search still clears the list on the next success.
                MenDesignerFragment.super.errorListener().onErrorResponse(error);
            }
        };
    }

    /**
     * 设计师搜索
     * @param name 关键字
     */
    public void searchDesigner(String name) {
        // Search starts again at page 1 and sets the flag that makes the response replace the list.
        isSearch = true;
        mCurrPage = 1;
        mKeyword = name;
        // Needs onActivityCreated to have run, since the response handler uses the list and
        // adapter created there.
        getMenDesigner("" + mCurrPage, "1", name);
    }
}
