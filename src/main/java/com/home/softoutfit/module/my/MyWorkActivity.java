/*
 * Sets up the "my works" screen: a vertical RecyclerView wrapped by a top pull-to-refresh and a
 * bottom load-more layout. Each refresh listener only clears its spinner. A scroll listener on the
 * custom layout manager enables the top refresh only while the first item is fully visible, so a
 * pull-down in mid-list scrolls instead of refreshing.
 */
package com.home.softoutfit.module.my;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.SwipeRefreshLayoutBottom;
import com.home.softoutfit.listener.ABaseLinearLayoutManager;
import com.home.softoutfit.listener.OnRecyclerViewScrollListener;
import com.home.softoutfit.listener.OnRecyclerViewScrollLocationListener;
import com.home.softoutfit.util.ToolbarUtils;

public class MyWorkActivity extends BaseActivity {

    private Toolbar mToolbar;
    private ABaseLinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshTop;
    private SwipeRefreshLayoutBottom mRefreshBottm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "我的作品");
        mRefreshTop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ends the top spinner as soon as the pull completes.
                mRefreshTop.setRefreshing(false);
            }
        });

        // The layout manager is created before the listeners because both scroll hooks below are
        // registered through it.
        mLayoutManager = new ABaseLinearLayoutManager(this);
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
                // Re-evaluated on every scroll event: the top refresh is enabled only while
                // position 0 is completely visible.
                mRefreshTop.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        mRefreshBottm.setOnLoadMoreListener(new SwipeRefreshLayoutBottom.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ends the bottom spinner right after the load-more callback fires.
                mRefreshBottm.setRefreshing(false);
            }
        });

        // Both spinners use the same opaque colour; the leading FF byte is full alpha.
        mRefreshBottm.setColorSchemeColors(0xFF2C80E3);
        mRefreshTop.setColorSchemeColors(0xFF2C80E3);
        // The layout manager is attached last, once its listeners are in place.
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu visible; onOptionsItemSelected handles only the home
        // button.
        getMenuInflater().inflate(R.menu.menu_my_work, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_myWork);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView_myWork);
        mRefreshTop = (SwipeRefreshLayout) findViewById(R.id.refreshTop_myWork);
        mRefreshBottm = (SwipeRefreshLayoutBottom) findViewById(R.id.refreshBottom_myWork);
    }
}
