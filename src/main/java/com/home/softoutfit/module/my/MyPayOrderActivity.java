/*
 * Shows the user's paid and unpaid orders as two fragments in a DisableScrollViewPager, switched
 * with two toggle buttons above it. The buttons' selected state mirrors the visible page: Pay
 * starts selected to match page 0, and each click on the other button updates both buttons through
 * switchButton, then jumps to that page index without animation.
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

public class MyPayOrderActivity extends BaseActivity implements View.OnClickListener {

    public static final String TYPE_PAY_ORDER = "type_pay_order";
    /**
     * Page indexes; they must match the order in which onCreate adds the fragments to mFragments.
     */
    public static final int TYPE_PAY = 0;
    public static final int TYPE_UNPAY = 1;

    private Toolbar mToolbar;
    private Button mBtnPay, mBtnUnPay;
    private DisableScrollViewPager mViewPager;
    private List<Fragment> mFragments;
    private PayOrderPagerAdapter mOrderPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pay_order);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "我的订单");
        // Page 0 is shown first, so the Pay button starts selected to match it.
        mBtnPay.setSelected(true);
        PayOrderFragment payOrderFragment = new PayOrderFragment();
        UnPayOrderFragment unPayOrderFragment = new UnPayOrderFragment();
        mFragments = new ArrayList<>();
        mFragments.add(payOrderFragment);
        mFragments.add(unPayOrderFragment);
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position, so after the activity is recreated the restored fragments are shown and
        // the new instances here go unused.
        mOrderPagerAdapter = new PayOrderPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mOrderPagerAdapter);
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
        mToolbar = (Toolbar) findViewById(R.id.toolBar_myPayOrder);
        mBtnPay = (Button) findViewById(R.id.btn_myPayOrder_pay);
        mBtnUnPay = (Button) findViewById(R.id.btn_myPayOrder_unPay);
        mViewPager = (DisableScrollViewPager) findViewById(R.id.viewPager_myPayOrder);

        mBtnPay.setOnClickListener(this);
        mBtnUnPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_myPayOrder_pay:
                // Tapping the button that is already selected does nothing, which avoids
                // re-setting the same page.
                if (!mBtnPay.isSelected()) {
                    switchButton(true, false);
                    mViewPager.setCurrentItem(TYPE_PAY, false);
                }
                break;
            case R.id.btn_myPayOrder_unPay:
                if (!mBtnUnPay.isSelected()) {
                    switchButton(false, true);
                    mViewPager.setCurrentItem(TYPE_UNPAY, false);
                }
                break;
        }
    }

    /**
     * Callers always pass opposite values, so exactly one button is selected at a time.
     */
    private void switchButton(boolean isPay, boolean isUnPay) {
        mBtnPay.setSelected(isPay);
        mBtnUnPay.setSelected(isUnPay);
    }

    /**
     * Holds the activity's own list, not a copy; the page count is its size, two here, and
     * positions map straight to list indexes.
     */
    private class PayOrderPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;

        public PayOrderPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

}
