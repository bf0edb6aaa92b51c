/*
 * Shows a two-column grid of strategy images with a toolbar whose home button closes the screen.
 * onCreate inflates the layout, binds the views, sets the toolbar title, and then gives the
 * adapter a fixed list of six image ids, some of them repeated, in display order.
 */
package com.home.softoutfit.module.home;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.module.home.adapter.LookStrategyAdapter;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

public class LookStrategyActivity extends BaseActivity {

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private LookStrategyAdapter mStrategyAdapter;

    private List<Integer> mIds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_strategy);
        // initView must run before the toolbar and RecyclerView setup, because both use the fields
        // it assigns.
        initView();
        ToolbarUtils.show(this, mToolbar, true, "看攻略");

        // 适配器
        mRecyclerView.setHasFixedSize(true);
        // Two spans in a vertical grid lay out the six items as three rows of two.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));

        // The list order is the display order, and repeated ids show the same image in more than
        // one cell.
        mIds = new ArrayList<>();
        mIds.add(R.mipmap.ic_strategy_1);
        mIds.add(R.mipmap.ic_strategy_2);
        mIds.add(R.mipmap.ic_strategy_2);
        mIds.add(R.mipmap.ic_strategy_1);
        mIds.add(R.mipmap.ic_strategy_3);
        mIds.add(R.mipmap.ic_strategy_1);
        mStrategyAdapter = new LookStrategyAdapter(mIds);

        mRecyclerView.setAdapter(mStrategyAdapter);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_strategy);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView_strategy);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up button arrives as android.R.id.home; finish closes this screen and
        // returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
