/*
 * Shows the user's collected goods and plans on two pages of a DisableScrollViewPager switched by
 * two buttons, with a toolbar item that toggles edit mode. Edit mode lives in static flags on
 * GoodAdapter and PlanAdapter. The activity reads these flags only to choose the menu title: the
 * cancel title while editing, the edit title otherwise. Pressing the item calls the shown
 * fragment's updateStatus. Because the flags are static they outlive the activity, so both ways
 * out, the up arrow and the back key, reset them to false.
 */
package com.home.softoutfit.module.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.DisableScrollViewPager;
import com.home.softoutfit.module.home.adapter.PlanAdapter;
import com.home.softoutfit.module.match.GoodAdapter;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private MenuItem mMenuEdit;
    private MenuItem mMenuDel;

    private Button mBtnGoods;
    private Button mBtnPlans;

    private DisableScrollViewPager mViewPager;
    private List<Fragment> mFragments;

    /**
     * These start as the fragments created in onCreate. instantiateItem replaces them with the
     * ones the fragment manager actually shows, so updateStatus reaches the visible page.
     */
    public CollectGoodFragment mGoodFragment;
    public CollectPlanFragment mPlanFragment;

    private boolean mEditable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);

        iniView();

        ToolbarUtils.show(this, mToolbar, true, "我的收藏");
        mBtnGoods.setSelected(true);

        mFragments = new ArrayList<>();
        mGoodFragment = new CollectGoodFragment();
        mPlanFragment = new CollectPlanFragment();

        mFragments.add(mGoodFragment);
        mFragments.add(mPlanFragment);

        CollectPagerAdapter pagerAdapter = new CollectPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(pagerAdapter);
        // Each page has its own flag, so the title is recomputed for the page just shown. For
        // example, if goods are in edit mode and the user moves to plans whose flag is false, the
        // title changes to the edit title.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {//选择了收藏的衣服
                    if (GoodAdapter.mEditable) {
                        mMenuEdit.setTitle("取消");
                    }else {
                        mMenuEdit.setTitle("编辑");
                    }
                }else {//选择了收藏的方案
                    if (PlanAdapter.mEditable) {
                        mMenuEdit.setTitle("取消");
                    }else {
                        mMenuEdit.setTitle("编辑");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private void iniView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_myCollect);
        mBtnGoods = (Button) findViewById(R.id.btn_myCollect_goods);
        mBtnPlans = (Button) findViewById(R.id.btn_myCollect_plans);
        mViewPager = (DisableScrollViewPager) findViewById(R.id.viewPager_myCollect);

        mBtnGoods.setOnClickListener(this);
        mBtnPlans.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The static flags are cleared before finishing, so the next screen that uses these
            // adapters starts outside edit mode.
            PlanAdapter.mEditable = false;
            GoodAdapter.mEditable = false;
            finish();
            return true;
        }else if (id == R.id.myCollect_edit) {
            // The title is set to the opposite of the flag's current value before updateStatus
            // runs. For example, a false flag makes the title the cancel title.
            if (mViewPager.getCurrentItem() == 0) {//选择了收藏的衣服
                if (GoodAdapter.mEditable) {
                    mMenuEdit.setTitle("编辑");
                }else {
                    mMenuEdit.setTitle("取消");
                }
                mGoodFragment.updateStatus();
            }else {//选择了收藏的方案
                if (PlanAdapter.mEditable) {
                    mMenuEdit.setTitle("编辑");
                }else {
                    mMenuEdit.setTitle("取消");
                }
                mPlanFragment.updateStatus();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaving by the back key clears the static edit flags too.
        PlanAdapter.mEditable = false;
        GoodAdapter.mEditable = false;
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_collect, menu);
        // The edit item is kept so that page changes and clicks can retitle it.
        mMenuEdit = menu.findItem(R.id.myCollect_edit);
        mMenuDel = menu.findItem(R.id.myCollect_del);
        // The delete item starts hidden.
        mMenuDel.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_myCollect_goods:
                // Pressing the selected button does nothing; otherwise the button state and the
                // page change together, with no scroll animation.
                if (!mBtnGoods.isSelected()) {
                    switchButton(true, false);
                    mViewPager.setCurrentItem(0, false);
                }
                break;
            case R.id.btn_myCollect_plans:
                if (!mBtnPlans.isSelected()) {
                    switchButton(false, true);
                    mViewPager.setCurrentItem(1, false);
                }
                break;
        }
    }

    /**
     * Each caller passes opposite values, so exactly one tab is marked.
     */
    private void switchButton(boolean goods, boolean plans) {
        mBtnGoods.setSelected(goods);
        mBtnPlans.setSelected(plans);
    }

    private class CollectPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;

        public CollectPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the manager hands back the restored page instead of the new one,
            // so the fields follow the page that is shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The casts depend on the list order built in onCreate: goods at 0, plans at 1.
            if (position == 0) {
                mGoodFragment = (CollectGoodFragment) fragment;
            } else {
                mPlanFragment = (CollectPlanFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
