/*
 * Hosts two designer list pages in a ViewPager, one for men and one for women, with buttons that
 * switch pages and a search box that forwards its text to the pages. onCreate builds the views,
 * creates both fragments and keeps direct references to them, so search calls reach the instances
 * handed to the pager. The men and women buttons keep a selected state that records the current
 * page, and a click moves the pager only when the tapped button is not already selected. The
 * company button only shows a toast.
 */
package com.home.softoutfit.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;

import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

public class DesignerListActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private Button mBtnMenDesigner;
    private Button mBtnWomenDesigner;
    private Button mBtnCompany;
    private SearchView mSearch;
    private ViewPager mViewPager;
    /**
     * Ordered men then women, and the pager positions 0 and 1 used in onClick depend on this
     * order.
     */
    private List<Fragment> mFragments;
    private MenDesignerFragment menDesignerFragment;
    private WomenDesignerFragment womenDesignerFragment;

    private DesignerPagerAdapter mDesignerPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_designer_list);

        initView();
        ToolbarUtils.show(this, mToolbar, true, "附近的设计师");

        //默认选中男设计师
        mBtnMenDesigner.setSelected(true);
        //实例化fragment 获取fragment集合
        menDesignerFragment = new MenDesignerFragment();
        womenDesignerFragment = new WomenDesignerFragment();
        mFragments = new ArrayList<>();
        mFragments.add(menDesignerFragment);
        mFragments.add(womenDesignerFragment);
        //设置viewpager的适配器
        mDesignerPagerAdapter = new DesignerPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mDesignerPagerAdapter);

        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing the box, reaches both fragments.
                // Whitespace-only text is sent as an empty query, and other text is sent
                // untrimmed.
                if (mSearch.getQuery().toString().trim().equals("")) {
                    menDesignerFragment.searchDesigner("");
                    womenDesignerFragment.searchDesigner("");
                } else {
                    menDesignerFragment.searchDesigner(mSearch.getQuery().toString());
                    womenDesignerFragment.searchDesigner(mSearch.getQuery().toString());
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_designerList);
        mBtnMenDesigner = (Button) findViewById(R.id.btn_menDesigner);
        mBtnWomenDesigner = (Button) findViewById(R.id.btn_womenDesigner);
        mBtnCompany = (Button) findViewById(R.id.btn_companyDesigner);
        mSearch = (SearchView) findViewById(R.id.sv_search);
        mViewPager = (ViewPager) findViewById(R.id.viewPager_designerList);

        mBtnMenDesigner.setOnClickListener(this);
        mBtnWomenDesigner.setOnClickListener(this);
        mBtnCompany.setOnClickListener(this);
        mBtnMenDesigner.setSelected(false);
        mSearch.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        //点击返回图标时返回
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menDesigner:
                // Skipping an already selected button avoids re-setting the page that is already
                // shown.
                if (!mBtnMenDesigner.isSelected()) {
                    switchButton(true, false);
                    mViewPager.setCurrentItem(0, false);//false是去掉滑动效果
                }
                break;

            case R.id.btn_womenDesigner:
                if (!mBtnWomenDesigner.isSelected()) {
                    switchButton(false, true);
                    mViewPager.setCurrentItem(1, false);
                }
                break;

            case R.id.btn_companyDesigner:
                ToastUtils.show(this, "占未开通");
                break;

            case R.id.sv_search:
                // A click on the search view sends the untrimmed query only to the men fragment,
                // and a blank query shows a prompt instead.
                if (!mSearch.getQuery().toString().trim().equals("")) {
                    menDesignerFragment.searchDesigner(mSearch.getQuery().toString());
                } else {
                    ToastUtils.show(this, "请输入设计师名称");
                }
                break;
        }
    }

    /**
     * Sets both buttons together, so with the callers' arguments exactly one of them reads as
     * selected after a switch.
     */
    private void switchButton(boolean men, boolean women) {
        mBtnMenDesigner.setSelected(men);
        mBtnWomenDesigner.setSelected(women);
    }

    /**
     * getItem hands back the fragment instances created in onCreate instead of building new ones.
     */
    private class DesignerPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;

        public DesignerPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
