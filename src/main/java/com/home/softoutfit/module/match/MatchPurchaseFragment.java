/*
 * Hosts a two-page pager with a good list at index 0 and a match list at index 1, below a toolbar
 * whose menu item toggles a category popup. The category list is requested once into mClassifies,
 * and the popup keeps a reference to that same list. A choice in the popup is sent to the visible
 * page's update method. The pager's page changes set the static mode in MatchTypePopWindow. The
 * root view is cached and setup is guarded by mFragments, so returning to this tab does not
 * rebuild the pages or repeat the request.
 */
package com.home.softoutfit.module.match;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.MainActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.Classify;
import com.home.softoutfit.model.ClassifyData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.DensityUtils;
import com.home.softoutfit.util.DisplayUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MatchPurchaseFragment extends BaseFragment {
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mVpMatchPurchase;

    private List<Fragment> mFragments;

    /**
     * Screen size in pixels, read once in onCreate and used only to size and place the popup.
     */
    private int mWinHeight;
    private int mWinWidth;

    /**
     * Height given to the popup when it is built; it is computed once during first setup.
     */
    private int mPopWindowHeight;
    /**
     * Horizontal offset passed to showAsDropDown, relative to the toolbar's left edge.
     */
    private int mPopWindowLocation;

    /**
     * Built on the first tap of the menu item, then kept and only shown or dismissed after that.
     */
    public MatchTypePopWindow mMatchTypePopWindow;
    private View mRootView;

    private int mTypeGood = 0;
    private int mTypePlan = 1;
    private int mCurrType = mTypeGood;

    //产品类型
    private List<Classify> mClassifies = new ArrayList<Classify>();
    //单品
    private List<Classify> mGoodClassifies;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
        DisplayMetrics metrics = DisplayUtils.getMetrics(getActivity());
        mWinHeight = metrics.heightPixels;
        mWinWidth = metrics.widthPixels;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept across MainActivity's tab detach, since the pages stay in the activity's manager.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_match_purchase, container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a reused root view this finds the same widgets again, so the fields stay valid after
        // a tab switch.
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every attach, including returns, so the toolbar is shown again before the early
        // return below.
        ToolbarUtils.show((MainActivity) getActivity(), mToolbar, false, "");
        // Back from another tab: the kept view is set up already.
        if (mFragments != null) {
            return;
        }
        // The pager starts on 单品, whatever an earlier instance left in the static mode.
        MatchTypePopWindow.mCurrType = MatchTypePopWindow.sGoodType;

        mFragments = new ArrayList<Fragment>();
        // Selected and unselected tabs share one text color, so only the indicator color marks the
        // current tab.
        mTabLayout.setTabTextColors(Color.WHITE, Color.WHITE);
        mTabLayout.setSelectedTabIndicatorColor(Color.parseColor("#f1c94a"));

        TabLayout.Tab tab = mTabLayout.newTab();
        mTabLayout.addTab(tab.setText("单品"));
        tab = mTabLayout.newTab();
        mTabLayout.addTab(tab.setText("搭配"));

        // The order matters: the menu listener casts index 0 to GoodFragment and any other index
        // to MatchFragment.
        GoodFragment goodFragment = new GoodFragment();
        MatchFragment matchFragment = new MatchFragment();
        mFragments.add(goodFragment);
        mFragments.add(matchFragment);

        // Pages are added to the activity's fragment manager rather than this fragment's child
        // manager.
        MatchPagerAdapter adapter = new MatchPagerAdapter(getActivity().getSupportFragmentManager(), mFragments);
        mVpMatchPurchase.setAdapter(adapter);

        // setupWithViewPager fills the tabs from the adapter's page titles, so their text comes
        // from the match string array.
        mTabLayout.setupWithViewPager(mVpMatchPurchase);
        // Screen height minus the status bar, the toolbar and 49dp. For example, at density 3 a
        // 1920 px screen with a 75 px status bar and a 168 px toolbar gives 1920 - 75 - 168 - 147
        // = 1530 px.
        mPopWindowHeight = mWinHeight - DisplayUtils.getStatusBarHeight(getActivity()) - DisplayUtils.getActionBarHeight(mToolbar) - DensityUtils.dp2px(getActivity(), 49);
        // With a 1080 px wide screen at density 3 this gives 1080 - 450 = 630, so the popup drops
        // down 150dp in from the right edge.
        mPopWindowLocation = mWinWidth - DensityUtils.dp2px(getActivity(), 150);

        // mClassifies stays empty until this response arrives. The popup keeps this same list, so
        // one built by an earlier tap shows the categories once they come.
        getMatchPurchaseType();

        mVpMatchPurchase.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 switches the popup's static mode to the good type, and any other page
                // switches it to the match type.
                int currItem = mVpMatchPurchase.getCurrentItem();
                if (currItem == 0) {
                    //当切换到单品页面
                    MatchTypePopWindow.mCurrType = MatchTypePopWindow.sGoodType;
                }else {
                    //切换到搭配页面
                    MatchTypePopWindow.mCurrType = MatchTypePopWindow.sMatchType;
                }
                // The popup exists only after the first menu tap; if it exists, it refreshes its
                // selection for the new mode.
                if (mMatchTypePopWindow != null) {
                    if (currItem == 0) {
                        mMatchTypePopWindow.updateItemSelected();
                    } else {
                        mMatchTypePopWindow.updateItemSelected();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_match_purchase, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tapping again while the popup is showing dismisses it; otherwise the popup drops down
        // below the toolbar at the computed offset.
        if (item.getItemId() == R.id.matchPurchase_type) {
            if (mMatchTypePopWindow != null) {
                //判断是否显示当前的PopWindow
                if (mMatchTypePopWindow.isShowing()) {
                    mMatchTypePopWindow.dismiss();
                } else {
                    mMatchTypePopWindow.showAsDropDown(mToolbar, mPopWindowLocation, 0);
                }
            } else {
                // The popup gets the mClassifies reference itself, so categories that arrive later
                // show up in it.
                mMatchTypePopWindow = new MatchTypePopWindow(getActivity(), mPopWindowHeight, mClassifies);
                mMatchTypePopWindow.setOnMatchTypeSelectedListener(new MatchTypePopWindow.OnMatchTypeSelectedListener() {
                    @Override
                    public void selected(String params) {
                        // The choice goes to whichever page is visible when it is made, not to the
                        // page that was visible when the popup was built.
                        int currItem = mVpMatchPurchase.getCurrentItem();
                        if (currItem == 0) {
                            GoodFragment goodFragment = (GoodFragment) mFragments.get(currItem);
                            goodFragment.update(params);
                        } else {
                            MatchFragment matchFragment = (MatchFragment) mFragments.get(currItem);
                            matchFragment.update(params);
                        }
                    }
                });
                mMatchTypePopWindow.showAsDropDown(mToolbar, mPopWindowLocation, 0);
            }
            return true;
        }
        // Any other menu item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void initView(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar_match);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabLayout_match);
        mVpMatchPurchase = (ViewPager) view.findViewById(R.id.vp_matchPurchase);
    }

    private class MatchPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;
        /**
         * Read once when the adapter is built. getPageTitle indexes it by position, so the array
         * needs an entry for each of the two pages.
         */
        private String[] matchTypes = getResources().getStringArray(R.array.match);

        public MatchPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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

        @Override
        public CharSequence getPageTitle(int position) {
            return matchTypes[position];
        }
    }

    /**
     * 获取搭配购的分类
     */
    private void getMatchPurchaseType() {
        // Only mod and act are sent. The reply is handled by successfulListener and failures by
        // the inherited errorListener.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mod", "1");
        params.put("act", "13");

        GsonRequest<ClassifyData> request = new GsonRequest<ClassifyData>("https://api.shop.example/index.php/api/main",
                ClassifyData.class, params, successfulListener(), errorListener());
        doPost(request);
    }

    private Response.Listener<ClassifyData> successfulListener() {
        return new Response.Listener<ClassifyData>() {
            @Override
            public void onResponse(ClassifyData response) {
                // Filled in place, since a popup built before this reply holds the same list.
                mClassifies.addAll(response.data);
                if (mMatchTypePopWindow != null) {
                    // After the list has grown, the popup is told to redraw its items from it.
                    mMatchTypePopWindow.updateItemSelected();
                }
            }
        };
    }

    /**
     * 获取单品分类数据
     */
    private void getGoodType() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mod", "1");
        params.put("act", "26");

        GsonRequest<ClassifyData> request = new GsonRequest<ClassifyData>("https://api.shop.example/index.php/api/main",
                ClassifyData.class, params, goodTypeSuccessfulListener(), errorListener());
        doPost(request);
    }

    //获取单品数据结果处理
    private Response.Listener<ClassifyData> goodTypeSuccessfulListener() {
        return new Response.Listener<ClassifyData>() {
            @Override
            public void onResponse(ClassifyData response) {
                // The reply's list replaces this field outright, unlike mClassifies, which is
                // filled in place.
                mGoodClassifies = response.data;
            }
        };
    }
}
