/*
 * Shows bookings on two pages, unconfirmed first and confirmed second, in a DisableScrollViewPager
 * that two buttons above it switch. onCreate binds the views, shows the toolbar with its title,
 * marks the unconfirmed button selected, and gives the pager an adapter over the two fragments.
 * The buttons' selected state is the only record of the chosen tab. onClick and
 * onRestoreInstanceState keep it in step with the pager's current item.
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

public class MyBookingActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;

    private Button mBtnUnConfirm;
    private Button mBtnConfirm;

    private DisableScrollViewPager mViewPager;
    private List<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking);
        initView();

        ToolbarUtils.show(this, mToolbar, true, "我的预约");
        // This matches the pager's default first page, 0.
        mBtnUnConfirm.setSelected(true);

        UnConfirmBookingFragment unConfirmBookingFragment = new UnConfirmBookingFragment();
        ConfirmBookingFragment confirmBookingFragment = new ConfirmBookingFragment();
        mFragments = new ArrayList<>();
        mFragments.add(unConfirmBookingFragment);
        mFragments.add(confirmBookingFragment);

        // The order of the list fixes positions 0 and 1, which onClick and onRestoreInstanceState
        // rely on.
        MyBookingAdapter bookingAdapter = new MyBookingAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(bookingAdapter);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_myBooking);
        mBtnUnConfirm = (Button) findViewById(R.id.btn_myBooking_unConfirm);
        mBtnConfirm = (Button) findViewById(R.id.btn_myBooking_confirm);
        mViewPager = (DisableScrollViewPager) findViewById(R.id.viewPager_myBooking);

        mBtnUnConfirm.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The pager comes back on the page it showed; the buttons follow it.
        switchButton(mViewPager.getCurrentItem() == 0, mViewPager.getCurrentItem() == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_myBooking_unConfirm:
                // Pressing the button that is already selected does nothing. Passing false to
                // setCurrentItem switches page without the smooth-scroll animation.
                if (!mBtnUnConfirm.isSelected()) {
                    switchButton(true, false);
                    mViewPager.setCurrentItem(0, false);
                }
                break;
            case R.id.btn_myBooking_confirm:
                if (!mBtnConfirm.isSelected()) {
                    switchButton(false, true);
                    mViewPager.setCurrentItem(1, false);
                }
                break;
        }
    }

    /**
     * Every caller passes opposite values, so exactly one button ends up selected.
     */
    private void switchButton(boolean unConfirm, boolean confirm) {
        mBtnUnConfirm.setSelected(unConfirm);
        mBtnConfirm.setSelected(confirm);
    }

    /**
     * Serves pages from the list it is given, which is the same list object as the activity's
     * mFragments.
     */
    private class MyBookingAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;

        public MyBookingAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes the list directly, and getCount limits it to 0 and 1.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
