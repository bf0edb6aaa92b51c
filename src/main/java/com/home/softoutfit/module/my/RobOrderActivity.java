/*
 * Shows the user's orders as two pages in a DisableScrollViewPager, with two buttons acting as
 * tabs whose selected state follows the page shown. onCreate fills the shared mFragments list with
 * the unfinished list at index 0 and the finished list at index 1. OrderPagerAdapter then replaces
 * each entry with the fragment the FragmentManager actually attaches. A local broadcast
 * "action_order_deal" is registered in onCreate and unregistered in onDestroy. Its receiver passes
 * the "order_status" extra to the unfinished fragment and, for status "4", asks the finished
 * fragment to add an item.
 */
package com.home.softoutfit.module.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.DisableScrollViewPager;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

public class RobOrderActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private Button mBtnUnfinishedOrder;
    private Button mBtnFinishedOrder;
    private DisableScrollViewPager mViewPager;

    private List<Fragment> mFragments;
    private OrderPagerAdapter mOrderPagerAdapter;

    /**
     * Created with the activity so that the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private OrderDealReceiver receiver = new OrderDealReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rob_order);

        // The receiver reads mViewPager and mFragments, which are only assigned further down in
        // this method, so this registration relies on nothing being delivered before onCreate
        // finishes.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("action_order_deal"));

        initView();

        ToolbarUtils.show(this, mToolbar, true, "淘的订单");
        //新建进来默认显示未完成的订单
        mBtnUnfinishedOrder.setSelected(true);

        UnfinishedOrderFragment unfinishedOrderFragment = new UnfinishedOrderFragment();
        FinishedOrderFragment finishedOrderFragment = new FinishedOrderFragment();

        // The order of this list fixes the page indices: 0 is unfinished and 1 is finished.
        // onClick, the receiver's casts and onRestoreInstanceState all depend on these indices.
        mFragments = new ArrayList<>();
        mFragments.add(unfinishedOrderFragment);
        mFragments.add(finishedOrderFragment);
        // The adapter receives this same list object, so its instantiateItem writes show up in
        // mFragments here.
        mOrderPagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mOrderPagerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; any other item goes to the base class, whose
        // answer is returned.
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_robOrder);
        mBtnUnfinishedOrder = (Button) findViewById(R.id.btn_robOrder_unfinished);
        mBtnFinishedOrder = (Button) findViewById(R.id.btn_robOrder_finished);
        mViewPager = (DisableScrollViewPager) findViewById(R.id.viewPager_robOrder);
        mBtnUnfinishedOrder.setOnClickListener(this);
        mBtnFinishedOrder.setOnClickListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The pager comes back on the page it showed; the buttons follow it.
        switchButton(mViewPager.getCurrentItem() == 0, mViewPager.getCurrentItem() == 1);
    }

    @Override
    public void onClick(View v) {
        // Each button acts only when it is not already selected, so repeated taps do nothing.
        // setCurrentItem(..., false) jumps to the page without a scroll animation.
        switch (v.getId()) {
            case R.id.btn_robOrder_unfinished:
                if (!mBtnUnfinishedOrder.isSelected()) {
                    switchButton(true, false);
                    mViewPager.setCurrentItem(0, false);
                }
                break;
            case R.id.btn_robOrder_finished:
                if (!mBtnFinishedOrder.isSelected()) {
                    switchButton(false, true);
                    mViewPager.setCurrentItem(1, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * The two flags are applied independently; every caller here passes exactly one true.
     */
    private void switchButton(boolean isLeft, boolean isRight) {
        mBtnUnfinishedOrder.setSelected(isLeft);
        mBtnFinishedOrder.setSelected(isRight);
    }

    private class OrderPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;

        public OrderPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Called by FragmentPagerAdapter only when the manager has no fragment for that
            // position, so on a fresh start it hands out the instances built in onCreate.
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the manager hands back its restored fragment instead; the list
            // then keeps that one, which is the one the receiver must update.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    private class OrderDealReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while page 0 is shown. When the finished page is visible, the broadcast is
            // dropped and neither list is touched.
            if (TextUtils.equals(intent.getAction(), "action_order_deal")) {
                String status = intent.getStringExtra("order_status");
                if (mViewPager.getCurrentItem() == 0) {
                    ((UnfinishedOrderFragment) mFragments.get(0)).updateStatus(status);
                    if (TextUtils.equals(status, "4")) {
                        ((FinishedOrderFragment) mFragments.get(1)).addItem();
                    }
                }
            }
        }
    }
}
