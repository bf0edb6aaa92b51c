/*
 * Shows a paged, pull-to-refresh list of Attention items fetched from a server with Volley POST
 * requests. onActivityCreated sets up the layout manager, the adapter over the shared mAttentions
 * list, and the top refresh and bottom load-more gestures, then shows a loading dialog and asks
 * for the first page. The first load and both gestures go through getAttention, and every answer
 * comes back to one success listener or one error listener. Those listeners use isRefresh,
 * mCurrPager and hasMore to decide whether to replace or append items and whether another page may
 * be requested.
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
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MyAttentionFragment extends BaseFragment{

    private SwipeRefreshLayout mRefreshTop;
    private SwipeRefreshLayoutBottom mRefreshBottom;
    private RecyclerView mRecyclerView;

    /**
     * The only list the adapter draws. It is cleared and appended in place and never replaced, so
     * notifyDataSetChanged is enough to show a change.
     */
    private List<Attention> mAttentions;
    /**
     * The 1-based page the next load-more asks for. It advances after a full page has arrived and
     * goes back to 1 when a refresh succeeds.
     */
    private int mCurrPager = 1;
    /**
     * Set only by a top refresh just before its request. The next successful response reads it to
     * clear the list and reset paging, and both listeners set it back to false.
     */
    private boolean isRefresh = false;
    /**
     * Starts false, so load-more sends nothing until a response brings a full page of 10 items.
     * Any shorter page sets it back to false.
     */
    private boolean hasMore = false;

    private AttentionAdapter mAttentionAdapter;
    private ABaseLinearLayoutManager mLayoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_my_attention, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are only looked up here; all wiring waits for onActivityCreated, which needs
        // getActivity().
        mRefreshTop = (SwipeRefreshLayout) view.findViewById(R.id.refreshTop_attention);
        mRefreshBottom = (SwipeRefreshLayoutBottom) view.findViewById(R.id.refreshBottom_attention);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView_attention);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLayoutManager = new ABaseLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setOnRecyclerViewScrollLocationListener(mRecyclerView, new OnRecyclerViewScrollLocationListener() {
            @Override
            public void onTopWhenScrollIdle(RecyclerView recyclerView) {}
            @Override
            public void onBottomWhenScrollIdle(RecyclerView recyclerView) {}
        });

        mLayoutManager.getRecyclerViewScrollManager().addScrollListener(mRecyclerView, new OnRecyclerViewScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top refresh is allowed only while item 0 is fully visible, so pulling down
                // in the middle of the list scrolls it instead. For example, once item 3 is the
                // first fully visible row, this returns 3 and refresh is disabled.
                mRefreshTop.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        mRefreshTop.setColorSchemeColors(0xff2c80e3);
        mRefreshBottom.setColorSchemeColors(0xff2c80e3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAttentions = new ArrayList<>();
        mAttentionAdapter = new AttentionAdapter(mAttentions);
        mRecyclerView.setAdapter(mAttentionAdapter);

        mRefreshTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, a toast asks the user to connect, the spinner stops at once and
                // no request is sent, so isRefresh stays false.
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网路");
                    mRefreshTop.setRefreshing(false);
                }else {
                    isRefresh = true;
                    // The old items and the page counter stay until the response arrives, then
                    // they are reset, so a failed refresh leaves paging where it was.
                    getAttention("1");
                }
            }
        });
        mRefreshBottom.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网路");
                    mRefreshBottom.setRefreshing(false);
                }else {
                    // mCurrPager already names the next page: after a full first page it is 2.
                    // When hasMore is false the spinner just stops.
                    if (hasMore) {
                        getAttention(mCurrPager + "");
                    }else {
                        mRefreshBottom.setRefreshing(false);
                    }
                }
            }
        });

        // Either listener dismisses this dialog.
        ProgressDialogCommon.loading(getActivity().getSupportFragmentManager());
        getAttention(mCurrPager + "");
    }

    private void getAttention(String page) {
        // TreeMap keeps the parameters sorted by key. The page size of 10 must match the size
        // check in the success listener.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "33");
        params.put("type", "0");
        params.put("pageIndex", page);
        params.put("pageCount", "10");

        // Each call builds new listeners and hands the request to doPost from BaseFragment.
        GsonRequest<AttentionData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main",
                AttentionData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<AttentionData> successfulListener() {
        return new Response.Listener<AttentionData>() {
            @Override
            public void onResponse(AttentionData response) {
                ProgressDialogCommon.dismissLoading();
                // Only status "1" counts as success. Otherwise the server's info text is shown and
                // the list is left alone, but the spinners still stop and isRefresh is cleared
                // below.
                if (TextUtils.equals(response.status, "1")) {
                    if (isRefresh) {
                        mAttentions.clear();
                        // The counter is reset before the size check, so a full first page moves
                        // it on to 2.
                        mCurrPager = 1;
                    }

                    mAttentions.addAll(response.data);
                    mAttentionAdapter.notifyDataSetChanged();

                    // A page of 10 or more items means more may follow. For example, 10 items on
                    // page 3 give mCurrPager 4 and hasMore true, while 7 items leave it at 3 with
                    // hasMore false.
                    if (response.data.size() >= 10) {
                        mCurrPager ++;
                        hasMore = true;
                    }else {
                        hasMore = false;
                    }
                }else {
                    ToastUtils.show(getActivity(), response.info);
                }
                // Both spinners are stopped, whichever gesture started the request.
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);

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
                isRefresh = false;
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
            }
        };
    }
}
