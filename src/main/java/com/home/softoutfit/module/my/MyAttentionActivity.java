/*
 * Hosts two fragments, MyAttentionFragment and MyFansFragment, in a view pager that two buttons
 * switch between. onCreate builds the fragment list, whose order must match the indexes onClick
 * passes to setCurrentItem: 0 for the attention page and 1 for fans. The buttons' selected state
 * marks the current page, and switchButton keeps exactly one of them selected.
 */
package com.home.softoutfit.module.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.DisableScrollViewPager;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private Button mBtnAttention;
    private Button mBtnFans;
    private DisableScrollViewPager mViewPager;
    private List<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        // 初始化并设置工具条
        initView();
        ToolbarUtils.show(this, mToolbar, true,"我的关注");
        // 设置按钮初始背景
        mBtnAttention.setSelected(true);
        // 添加二级界面
        mFragments = new ArrayList<>();
        // Position in mFragments is the page index: attention at 0, fans at 1.
        MyAttentionFragment attentionFragment = new MyAttentionFragment();
        MyFansFragment fansFragment = new MyFansFragment();
        mFragments.add(attentionFragment);
        mFragments.add(fansFragment);
        AttentionPagerAdapter attentionPagerAdapter = new AttentionPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(attentionPagerAdapter);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_myAttention);
        mBtnAttention = (Button) findViewById(R.id.btn_myAttention);
        mBtnFans = (Button) findViewById(R.id.btn_myAttention_fans);
        mViewPager = (DisableScrollViewPager) findViewById(R.id.viewPager_myAttention);
        mBtnAttention.setOnClickListener(this);
        mBtnFans.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_myAttention:
                // Tapping the already selected button does nothing, so the page is not reset.
                if (!mBtnAttention.isSelected()) {
                    switchButton(true, false);
                    // Passing false jumps to the page without the smooth scroll animation.
                    mViewPager.setCurrentItem(0, false);
                }
                break;
            case R.id.btn_myAttention_fans:
                if (!mBtnFans.isSelected()) {
                    switchButton(false, true);
                    mViewPager.setCurrentItem(1, false);
                }
                break;
        }
    }

    /**
     * 设置按钮背景
     */
    private void switchButton(boolean attention, boolean fans) {
        // Called with exactly one true argument, so the two buttons always show opposite states.
        mBtnAttention.setSelected(attention);
        mBtnFans.setSelected(fans);
    }

    /**
     * 适配器
     */
    private class AttentionPagerAdapter extends FragmentPagerAdapter {
        /**
         * Same list object as the activity's mFragments, not a copy; getItem and getCount read it
         * directly.
         */
        private List<Fragment> mFragments;

        public AttentionPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment at that position rather than creating a new one. The
            // position ranges from 0 to getCount() minus 1.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
