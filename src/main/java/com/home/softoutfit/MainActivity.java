/*
 * Hosts the four tab fragments in one container, under the tags "tab0" to "tab3". After recreation
 * it finds them again by tag. showTab is the one path that changes the visible fragment and
 * restyles the tab labels. The publish button opens PublishDemandActivity only when
 * PreferenceUtils reports a login; otherwise it shows the login hint.
 */
package com.home.softoutfit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.home.softoutfit.module.discovery.DiscoveryFragment;
import com.home.softoutfit.module.home.HomepageFragment;
import com.home.softoutfit.module.home.PublishDemandActivity;
import com.home.softoutfit.module.match.MatchPurchaseFragment;
import com.home.softoutfit.module.my.MyFragment;
import com.home.softoutfit.util.LoginHintUtils;
import com.home.softoutfit.util.PreferenceUtils;

/**
 * The launcher: the four tabs behind a 49dp bottom bar, and the entry that publishes a demand.
 * A tab that is left is detached (paused, its view dropped); the one shown is attached again.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Slot i belongs to mTabs[i] and to the tag "tab" + i.
     */
    private Fragment[] mFragments = new Fragment[4];
    private TextView[] mTabs;
    /**
     * -1 means no tab shown yet, so showTab has nothing to detach.
     */
    private int mCurrTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabs = new TextView[]{(TextView) findViewById(R.id.tv_main_home), (TextView) findViewById(R.id.tv_main_match),
                (TextView) findViewById(R.id.tv_main_discovery), (TextView) findViewById(R.id.tv_main_my)};
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setOnClickListener(this);
            // The FragmentManager restores fragments it had added. Looking them up by tag reuses
            // them instead of adding duplicates, and the one that is not detached was the visible
            // tab.
            mFragments[i] = fm.findFragmentByTag("tab" + i);
            if (mFragments[i] != null && !mFragments[i].isDetached()) {
                mCurrTab = i;
            }
        }
        // All four are created fresh only when tab 0 was not restored.
        if (mFragments[0] == null) {
            mFragments[0] = new HomepageFragment();
            mFragments[1] = new MatchPurchaseFragment();
            mFragments[2] = new DiscoveryFragment();
            mFragments[3] = new MyFragment();
        }
        findViewById(R.id.tv_main_publish).setOnClickListener(this);
        // A fresh start shows tab 0; a recreation shows the tab that was visible.
        showTab(mCurrTab < 0 ? 0 : mCurrTab);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_main_publish) {
            if (PreferenceUtils.isLogin(this)) {
                startActivity(new Intent(this, PublishDemandActivity.class));
            } else {
                LoginHintUtils.hint(this);
            }
            return;
        }
        // A click is matched to a tab by comparing the clicked view with each tab view.
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Clicking the current tab again does not detach it.
        if (mCurrTab >= 0 && mCurrTab != index) {
            ft.detach(mFragments[mCurrTab]);
        }
        // Three cases follow. A detached fragment is attached again, one never added is added with
        // its tag, and one already showing is left as it is.
        if (mFragments[index].isDetached()) {
            ft.attach(mFragments[index]);
        } else if (!mFragments[index].isAdded()) {
            ft.add(R.id.fly_main_content, mFragments[index], "tab" + index);
        }
        // The commit runs later on the main thread, but mCurrTab is updated at once, so the next
        // click already sees the new tab.
        ft.commit();
        mCurrTab = index;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
            // The selected tab gets the blue "#2C80E3"; every other tab is gray.
            mTabs[i].setTextColor(i == index ? Color.parseColor("#2C80E3") : Color.GRAY);
        }
    }
}
