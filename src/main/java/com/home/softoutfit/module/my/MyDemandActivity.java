/*
 * Shows the user's demand list in a RecyclerView, fetched from the server ten items per page, with
 * pull-to-refresh at the top and load-more at the bottom. onCreate wires the views, listeners and
 * an ItemTouchHelper, then requests the first page. getMyDemand posts the request, and
 * successfulListener or errorListener folds the reply into mMyDemands (the list MyDemandAdapter
 * displays) and stops both spinners. The isFresh, hasMore and mCurrPager fields carry paging state
 * from request to reply. Swipe callbacks from the ItemTouchHelper go to activity methods that
 * recolor the card, move an overlay and delete the swiped item.
 */
package com.home.softoutfit.module.my;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.SwipeRefreshLayoutBottom;
import com.home.softoutfit.listener.ABaseLinearLayoutManager;
import com.home.softoutfit.listener.OnRecyclerViewScrollListener;
import com.home.softoutfit.listener.OnRecyclerViewScrollLocationListener;
import com.home.softoutfit.model.MyDemand;
import com.home.softoutfit.model.MyDemandData;
import com.home.softoutfit.module.my.adapter.MyDemandAdapter;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.NetworkUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 我的需求
 */

public class MyDemandActivity extends BaseActivity {

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefresh;
    private SwipeRefreshLayoutBottom mLoader;
    private ABaseLinearLayoutManager mLayoutManager;
    private List<MyDemand> mMyDemands;
    private MyDemandAdapter mMyDemandAdapter;
    /**
     * Set by pull-to-refresh so that the next successful reply replaces the list instead of
     * appending to it; it is cleared after every reply or error.
     */
    private boolean isFresh = false;
    /**
     * True only when the last successful page held at least ten items; while it is false,
     * load-more does nothing but stop its spinner.
     */
    private boolean hasMore = false;
    /**
     * Page number that the next load-more requests; it starts at 1 and advances after each full
     * page.
     */
    private int mCurrPager = 1;
    private MenuItem mMenuEdit;
    /**
     * True from onCreate until the first onStop, so the loading dialog appears on the first
     * onResume only.
     */
    private boolean isFrist = false;
    private ItemTouchHelper mItemTouchHelper;
    private ItemTouchHelper.Callback mCallback;
    /**
     * Swipe directions read by getMovementFlags; with these defaults, items swipe toward the start
     * edge only.
     */
    boolean mSwipeStartEnabled = true;
    boolean mSwipeEndEnabled = false;
    /**
     * Returned by isItemViewSwipeEnabled; setting it to false stops touch swipes from starting.
     */
    boolean mPointerSwipeEnabled = true;
    /**
     * When true, onChildDraw draws the overlay itself and suppresses the default swipe drawing; it
     * is false here, so the overlay branches stay inactive.
     */
    boolean mCustomSwipeEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_demand);
        iniView();
        ToolbarUtils.show(this,mToolbar,true,"我的需求");
        mLayoutManager = new ABaseLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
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
                // Pull-to-refresh is allowed only while the first item is fully visible, so a
                // downward drag in the middle of the list scrolls instead of refreshing.
                mRefresh.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        mRefresh.setColorSchemeColors(0xff2c80e3);
        mLoader.setColorSchemeColors(0xff2c80e3);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mMyDemands = new ArrayList<>();
        // The adapter is built on mMyDemands, so replies change this list and then notify the
        // adapter.
        mMyDemandAdapter = new MyDemandAdapter(mMyDemands);
        mRecyclerView.setAdapter(mMyDemandAdapter);
        mItemTouchHelper = createItemTouchHelper();
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a connection no request is sent, so the spinner must be stopped here; no
                // reply will arrive to stop it.
                if (!NetworkUtils.networkActive(MyDemandActivity.this)){
                    ToastUtils.show(MyDemandActivity.this,"请连接网路");
                    mRefresh.setRefreshing(false);
                }else{
                    isFresh = true;
                    // Always asks for page 1; mCurrPager is reset only when the reply succeeds.
                    getMyDemand("1");
                }
            }
        });

        mLoader.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetworkUtils.networkActive(MyDemandActivity.this)){
                    ToastUtils.show(MyDemandActivity.this,"请连接网路");
                    mLoader.setRefreshing(false);
                }else{
                    // hasMore stays false until a full page has arrived, so a load-more before the
                    // first reply only stops the spinner.
                    if (hasMore){
                        getMyDemand(""+mCurrPager);
                    }else{
                        mLoader.setRefreshing(false);
                    }
                }
            }
        });
        // Set before onResume runs so that the initial request is covered by the loading dialog.
        isFrist = true;
        getMyDemand(""+mCurrPager);
    }
    public ItemTouchHelper createItemTouchHelper() {
        mCallback = createCallback();
        return new ItemTouchHelper(mCallback);
    }

    public ItemTouchHelper.Callback createCallback() {
        return new ItemTouchHelper.Callback()
        {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The callback methods delegate to the activity so swipe behavior follows the
                // mSwipe and mCustomSwipe fields.
                return MyDemandActivity.this.getMovementFlags(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // Drag directions are zero in getMovementFlags, so reordering is not offered;
                // returning true changes no data here.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Removal is left to the adapter, at the holder's current adapter position.
                mMyDemandAdapter.delete(viewHolder.getAdapterPosition());
            }

            @Override
            public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                MyDemandActivity.this.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (!MyDemandActivity.this.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)) {
                    // Default drawing, which translates the item with the finger, runs only when
                    // the activity has not drawn the swipe itself.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (!MyDemandActivity.this.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)) {
                    super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return MyDemandActivity.this.isPointerSwipeEnabled();
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                MyDemandActivity.this.clearView(viewHolder);
            }
        };
    }

    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag directions are given; the swipe directions come from the two fields, so the
        // defaults yield START alone.
        return ItemTouchHelper.Callback.makeMovementFlags(0, (mSwipeStartEnabled ? ItemTouchHelper.START : 0) | (mSwipeEndEnabled ? ItemTouchHelper.END : 0));
    }

    /**
     * setTranslationX on View needs API 11, which is why the method is marked with this target.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The cast expects every holder in this list to come from MyDemandAdapter.
        MyDemandAdapter.MyDemandViewHolder touchVH = (MyDemandAdapter.MyDemandViewHolder) viewHolder;

        // Any active swipe or drag grays the card; clearView restores white when the gesture ends.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            touchVH.mCardView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

            if (mCustomSwipeEnabled) {
                // The overlay starts one item width to the right, off the card, before onChildDraw
                // moves it.
                touchVH.flyOverlay.setTranslationX(viewHolder.itemView.getWidth());
                touchVH.flyOverlay.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (mCustomSwipeEnabled) {
            final MyDemandAdapter.MyDemandViewHolder touchVH = (MyDemandAdapter.MyDemandViewHolder) viewHolder;
            final float signum = Math.signum(dX);

            // At rest, when dX is 0, the overlay is parked to the left of the card by its own
            // width.
            if (signum == 0) {
                touchVH.flyOverlay.setTranslationX(-touchVH.flyOverlay.getWidth());
            } else {
                // The overlay trails the finger one item width behind and enters from the side the
                // item leaves; with width 1000 and dX -300, signum is -1, so the offset is -300 +
                // 1000 = 700.
                final float overlayOffset = dX - (viewHolder.itemView.getWidth() * signum);

                touchVH.flyOverlay.setTranslationX(overlayOffset);
            }

            // Opacity grows linearly from 0.2 at rest to 1.0 at a full-width swipe; dX -300 on
            // width 1000 gives 0.2 + 0.8 * 0.3 = 0.44.
            final float alpha = (float) (0.2 + 0.8 * Math.abs(dX) / viewHolder.itemView.getWidth());

            touchVH.flyOverlay.setAlpha(alpha);
            // Returning true keeps the callback from applying its default translation.
            return true;
        }
        return false;
    }

    public boolean onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Always false, so the default over-drawing runs.
        return false;
    }

    public boolean isPointerSwipeEnabled() {
        return mPointerSwipeEnabled;
    }

    /**
     * Runs when a gesture ends or is cancelled; it undoes the gray background set in
     * onSelectedChanged and hides the overlay.
     */
    public void clearView(RecyclerView.ViewHolder viewHolder) {
        final MyDemandAdapter.MyDemandViewHolder touchVH = (MyDemandAdapter.MyDemandViewHolder) viewHolder;

        touchVH.mCardView.setBackgroundColor(getResources().getColor(android.R.color.white));

        touchVH.flyOverlay.setVisibility(View.GONE);
    }
    private void iniView(){
        mToolbar = (Toolbar)findViewById(R.id.toolBar_myDemand);
        mRecyclerView = (RecyclerView)findViewById(R.id.recycleView_myDemand);
        mRefresh = (SwipeRefreshLayout)findViewById(R.id.refresh_myDemand);
        mLoader = (SwipeRefreshLayoutBottom)findViewById(R.id.loader_myDemand);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFrist)
            ProgressDialogCommon.loading(getSupportFragmentManager());
    }

    @Override
    protected void onStop() {
        super.onStop();
        isFrist = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a request for ten items of the given page; the reply goes to successfulListener or to
     * this class's errorListener.
     */
    private void getMyDemand(String pager){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("mod","1");
        params.put("act","36");
        params.put("pageIndex",pager);
        params.put("pageCount","10");
        GsonRequest<MyDemandData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", MyDemandData.class, params,
                successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<MyDemandData> successfulListener() {
        return new Response.Listener<MyDemandData>() {
            @Override
            public void onResponse(MyDemandData response) {
                ProgressDialogCommon.dismissLoading();
                // Only status "1" counts as success; any other status leaves the list untouched,
                // but the spinners are still stopped below.
                if (TextUtils.equals(response.status,"1")){
                    if (isFresh) {
                        mMyDemands.clear();
                        // The page is reset here, not when the refresh starts, so paging realigns
                        // only after a refresh succeeds; the increment below then moves it to 2 if
                        // page 1 was full.
                        mCurrPager = 1;
                    }
                    mMyDemands.addAll(response.data);
                    mMyDemandAdapter.notifyDataSetChanged();
                    // A page of at least ten items (the requested pageCount) means more may
                    // follow; for example, full pages 1 and 2 leave mCurrPager at 3 for the next
                    // load-more.
                    if (response.data.size() >= 10){
                        mCurrPager ++;
                        hasMore = true;
                    }else{
                        hasMore = false;
                    }
                }
                // Cleared on every reply, so a later load-more appends even if this refresh
                // returned a non-success status.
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
