/*
 * Shows the user's favourited goods in a two-column grid, paged ten at a time, with pull-down
 * refresh, pull-up loading and an edit mode for batch deletion. onActivityCreated sets up the
 * grid, listeners and adapter, then shows a loading dialog and fetches page 1. Each list response
 * either replaces mGoods (when isRefresh is set) or appends to it, and advances mCurrPager when a
 * full page arrives. In edit mode the select-all and delete buttons act on each good's isChecked
 * flag, and a successful delete removes the checked goods locally and reloads from page 1.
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
import android.widget.Button;
import android.widget.LinearLayout;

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
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.module.match.GoodAdapter;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.NetworkUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/*
 * 收藏的商品Fragment
 */
public class CollectGoodFragment extends BaseFragment {

    /**
     * The page to request next. It starts at 1, is reset to 1 on refresh and after a deletion, and
     * is incremented only after a full page of ten arrives.
     */
    private int mCurrPager = 1; // 当前页
    /**
     * Set before a page-1 reload so the success handler clears the list instead of appending to
     * it; it is cleared again after a successful response.
     */
    private boolean isRefresh = false; // 是否刷新
    /**
     * True when the last page held ten or more goods, so pull-up loading may request mCurrPager;
     * otherwise a pull only stops the bottom spinner.
     */
    private boolean hasMore = false; // 是否有更多页
    /**
     * Static, so one list is shared by every instance of this fragment; onActivityCreated replaces
     * it with a new list and hands that list to the adapter, which is notified after each change.
     */
    private static List<Good> mGoods;
    /**
     * Goods sent in the latest delete request, kept so that the success handler can remove exactly
     * those goods from mGoods.
     */
    private List<Good> mTmpGoods = new ArrayList<>();
    /**
     * Records whether the select-all button last checked or unchecked everything; it decides the
     * next toggle rather than reflecting the goods' actual flags.
     */
    private boolean selectAll = false;

    private SwipeRefreshLayout mRefreshTop; // 顶部刷新
    private SwipeRefreshLayoutBottom mRefreshBottom; // 底部刷新
    private RecyclerView mRecyclerView; // 列表
    private ABaseGridLayoutManager mLayoutManager;
    private GoodAdapter mGoodAdapter;

    private LinearLayout mLlyEdit; // 编辑布局
    private Button mBtnSelectAll; // 全选
    private Button mBtnDel; // 删除

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_collect_good, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshTop = (SwipeRefreshLayout) view.findViewById(R.id.refreshTop_collect_good);
        mRefreshBottom = (SwipeRefreshLayoutBottom) view.findViewById(R.id.refreshBottom_collect_good);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView_collect_good);
        mLlyEdit = (LinearLayout) view.findViewById(R.id.lly_collectGood_edit); // 编辑布局
        mBtnSelectAll = (Button) view.findViewById(R.id.btn_collectGood_selectAll); // 全选
        mBtnDel = (Button) view.findViewById(R.id.btn_collectGood_del); // 删除
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Two-column grid; the scroll hooks below are attached through this manager.
        mLayoutManager = new ABaseGridLayoutManager(getActivity(), 2);
        // 纵向排列
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Both edge callbacks are empty, so paging is driven only by the bottom refresh layout's
        // load-more listener.
        mLayoutManager.setOnRecyclerViewScrollListener(mRecyclerView, new OnRecyclerViewScrollLocationListener() {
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
                // 仅在列表位于顶部时允许下拉刷新
                mRefreshTop.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        mRefreshTop.setColorSchemeColors(0xff2c80e3); // 设置刷新动画颜色
        mRefreshBottom.setColorSchemeColors(0xff2c80e3); // 设置刷新动画颜色
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The list must exist before the adapter is built on it and before any request whose
        // handler fills it.
        mGoods = new ArrayList<>();
        mGoodAdapter = new GoodAdapter(mGoods);
        mRecyclerView.setAdapter(mGoodAdapter);

        /* 顶部刷新 */
        mRefreshTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped right away, because no request will be
                // sent to end it.
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网路");
                    mRefreshTop.setRefreshing(false);
                } else {
                    // A refresh restarts at page 1 and sets isRefresh, so the response replaces
                    // the list rather than appending to it.
                    isRefresh = true;
                    mCurrPager = 1;
                    getCollectGood(mCurrPager + "");
                }
            }
        });

        /* 底部加载 */
        mRefreshBottom.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetworkUtils.networkActive(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网路");
                    mRefreshBottom.setRefreshing(false);
                } else {
                    // Example: after page 1 returns 10 goods, mCurrPager is 2 and hasMore is true,
                    // so page 2 is requested. If page 2 then returns 4 goods, hasMore turns false
                    // and later pulls only stop the spinner.
                    if (hasMore) {
                        getCollectGood(mCurrPager + "");
                    } else {
                        mRefreshBottom.setRefreshing(false);
                    }
                }
            }
        });

        /* 全选 */
        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the selection. If the last action checked everything, every good is
                // unchecked and the label reverts; otherwise every good is checked.
                if (selectAll) {
                    for (Good good : mGoods) {
                        good.isChecked = false;
                    }
                    mBtnSelectAll.setText("全选");
                    selectAll = false;
                } else {
                    for (Good good : mGoods) {
                        good.isChecked = true;
                    }
                    mBtnSelectAll.setText("取消全选");
                    selectAll = true;
                }
                // 刷新Adapter
                mGoodAdapter.notifyDataSetChanged();
                // Runs after the flags change so the delete button reflects the new selection.
                setBtnDelStatus();
            }
        });

        /* 删除 */
        mBtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delCollectGood();
            }
        });

        // The loading dialog is dismissed by whichever list listener fires, success or error.
        ProgressDialogCommon.loading(getActivity().getSupportFragmentManager());
        getCollectGood(mCurrPager + "");
    }

    /**
     * 收藏商品列表
     *
     * @param currPager 当前页
     */
    private void getCollectGood(String currPager) {
        // Parameters sit in a sorted TreeMap. pageIndex arrives as text, and pageCount is fixed at
        // 10, the same size the success handler compares against to decide hasMore.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "34");
        params.put("pageIndex", currPager);
        params.put("pageCount", "10");

        GsonRequest<GoodData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", GoodData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    /**
     * 成功回调(收藏商品列表)
     *
     * @return Listener
     */
    private Response.Listener<GoodData> successfulListener() {
        return new Response.Listener<GoodData>() {

            @Override
            public void onResponse(GoodData response) {
                ProgressDialogCommon.dismissLoading();
                if (TextUtils.equals(response.status, "1")) {
                    if (isRefresh) {
                        mGoods.clear();
                    }
                    // Responses that are not refreshes append, so pages accumulate in the order
                    // they were requested.
                    mGoods.addAll(response.data);
                    mGoodAdapter.notifyDataSetChanged(); // 刷新列表
                    mRefreshTop.setRefreshing(false); // 取消刷新状态
                    mRefreshBottom.setRefreshing(false); // 取消刷新状态
                    isRefresh = false; // 重置刷新状态
                    // A page of ten or more goods means more may follow. A shorter page marks the
                    // end and leaves mCurrPager unchanged.
                    if (response.data.size() >= 10) {
                        mCurrPager++;
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    mRefreshTop.setRefreshing(false); // 取消刷新状态
                    mRefreshBottom.setRefreshing(false); // 取消刷新状态
                    ToastUtils.show(getActivity(), response.info);
                }
            }
        };
    }

    /**
     * 失败回调(收藏商品列表) 重写错误监听
     *
     * @return ErrorListener
     */
    @Override
    protected Response.ErrorListener errorListener() {
        // Wraps the base class's error listener: the loading dialog and both spinners are stopped,
        // then the base handling runs if a base listener exists.
        final Response.ErrorListener listener = super.errorListener();
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
                mRefreshTop.setRefreshing(false);
                mRefreshBottom.setRefreshing(false);
                if (listener != null) {
                    listener.onErrorResponse(error); // 调用父类的错误监听
                }
            }
        };
    }

    /**
     * 设置Button状态
     */
    public void setBtnDelStatus() {
        // Scans the goods in order and stops at the first checked one, enabling the button with
        // the yellow background; each unchecked good before it disables the button with the gray
        // background.
        for (Good good : mGoods) {
            if (good.isChecked) {
                mBtnDel.setEnabled(true);
                mBtnDel.setBackgroundResource(R.drawable.btn_yellow);
                break;
            } else {
                mBtnDel.setEnabled(false);
                mBtnDel.setBackgroundColor(getResources().getColor(R.color.lighter_gray));
            }
        }
    }

    /**
     * 更新状态
     */
    public void updateStatus() {
        // Flips the adapter's static mEditable flag. Leaving edit mode hides the edit bar;
        // entering it shows the bar with delete disabled until something is checked. The adapter
        // is then notified so its rows are rebound.
        if (GoodAdapter.mEditable) {
            mLlyEdit.setVisibility(View.GONE);
            GoodAdapter.mEditable = false;
        } else {
            mLlyEdit.setVisibility(View.VISIBLE);
            mBtnDel.setEnabled(false);
            GoodAdapter.mEditable = true;
        }
        // 刷新Adapter
        mGoodAdapter.notifyDataSetChanged();
    }

    /**
     * 删除收藏商品方法
     */
    public void delCollectGood() {
        // 显示加载动画
        ProgressDialogUtils.show(getActivity());

        // 已选中的商品id，逗号连接
        StringBuilder builder = new StringBuilder();
        mTmpGoods.clear();
        // Each checked good goes into mTmpGoods and its ID into the comma list. For example,
        // checked IDs 3 and 7 give "3,7", and after trimming the value sent is [3,7]; with nothing
        // checked the value sent is [].
        for (Good good : mGoods) {
            if (good.isChecked) {
                mTmpGoods.add(good);
                builder.append(good.goods_id).append(",");
            }
        }
        // 去除末尾多余逗号
        String tmp = builder.length() > 0 ? TextUtils.substring(builder, 0, builder.length() - 1) : "";
        String goodIds = "[" + tmp + "]";

        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "51");
        params.put("productIds", goodIds);

        // Delete uses its own listeners, which close only the progress dialog shown above and not
        // the list's refresh spinners.
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", NonData.class, params, delSuccessfulListener(), delErrorListener());
        doPost(gsonRequest);
    }

    /**
     * 删除成功回调（删除收藏商品）
     *
     * @return Listener
     */
    private Response.Listener<NonData> delSuccessfulListener() {
        return new Response.Listener<NonData>() {

            @Override
            public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss(); // 取消加载动画
                if (TextUtils.equals(response.status, "1")) {
                    // removeAll drops the goods sent in this request, matched by equals, before
                    // the list is reloaded from page 1.
                    mGoods.removeAll(mTmpGoods);
                    mGoodAdapter.notifyDataSetChanged(); // 刷新列表
                    // 服务器的分页已前移，从第一页重新加载
                    isRefresh = true;
                    mCurrPager = 1;
                    getCollectGood(mCurrPager + "");
                } else {
                    ToastUtils.show(getActivity(), response.info);
                }
            }
        };
    }

    /**
     * 删除失败回调（删除收藏商品）
     *
     * @return ErrorListener
     */
    private Response.ErrorListener delErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog closes; the goods stay in the list with their check
                // flags still set.
                ProgressDialogUtils.dismiss(); // 取消加载动画
            }
        };
    }


}
