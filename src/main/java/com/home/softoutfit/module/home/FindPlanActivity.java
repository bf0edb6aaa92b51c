/*
 * Hosts two plan lists in a ViewPager and sends filter choices to whichever page is showing.
 * onCreate builds both fragments and keeps them in fields, and the page-change listener keeps
 * mCurrType in step with the visible tab. It then posts act 13 and builds PlanPopWindow from the
 * returned classifications; until that reply arrives, each filter tap only shows a loading toast.
 * A selection from the pop window is passed as a types string to updateStyleIds of the current
 * fragment.
 */
package com.home.softoutfit.module.home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.ClassifyData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.TreeMap;

/**
 * 找方案: the meal-plan and plan tabs, filtered through PlanPopWindow (风格/色系/面积/户型 of act 13).
 */
public class FindPlanActivity extends BaseActivity implements View.OnClickListener {
    private static final String[] TITLES = {"套餐方案", "整体方案"};
    /**
     * Order matters: a tapped view's index in this array is the category index given to
     * updateTypeData, e.g. the area filter sends 2.
     */
    private static final int[] FILTERS = {R.id.tv_findPlan_style, R.id.tv_findPlan_hue,
            R.id.tv_findPlan_area, R.id.tv_findPlan_apartment};

    // 当前显示的页面: 0 MealPlanFragment, 1 PlanFragment
    public int mCurrType = MealPlanFragment.TYPE_MEAL_PLAN;

    /**
     * Kept in fields so the selection listener can call updateStyleIds on them directly.
     */
    private MealPlanFragment mMealPlanFragment;
    private PlanFragment mPlanFragment;
    private PlanPopWindow mPlanPopWindow;
    private View mLlyFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_plan);
        ToolbarUtils.show(this, (Toolbar) findViewById(R.id.toolBar_findPlan), true, "找方案");
        mLlyFilter = findViewById(R.id.lly_findPlan_filter);
        for (int id : FILTERS) {
            findViewById(id).setOnClickListener(this);
        }

        mMealPlanFragment = MealPlanFragment.newInstance();
        mPlanFragment = PlanFragment.newInstance();
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_findPlan);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the meal-plan page and 1 the plan page, matching TITLES by index.
                return position == 0 ? mMealPlanFragment : mPlanFragment;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stores the raw page index; the selection listener compares it with
                // MealPlanFragment.TYPE_MEAL_PLAN to pick the target fragment.
                mCurrType = position;
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout_findPlan)).setupWithViewPager(viewPager);

        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "13");
        doPost(new GsonRequest<>("https://api.example/index.php/api/main", ClassifyData.class, params,
                new Response.Listener<ClassifyData>() {
                    @Override
                    public void onResponse(ClassifyData response) {
                        // A null data list leaves the pop window null, so filter taps keep showing
                        // the loading toast.
                        if (response.data == null) {
                            ToastUtils.show(FindPlanActivity.this, response.info);
                            return;
                        }
                        mPlanPopWindow = new PlanPopWindow(FindPlanActivity.this, response.data);
                        mPlanPopWindow.setOnPlanTypeSelectedListener(new PlanPopWindow.OnPlanTypeSelectedListener() {
                            @Override
                            public void selected(String types) {
                                if (mCurrType == MealPlanFragment.TYPE_MEAL_PLAN) {
                                    mMealPlanFragment.updateStyleIds(types);
                                } else {
                                    mPlanFragment.updateStyleIds(types);
                                }
                            }
                        });
                    }
                }, errorListener()));
    }

    @Override
    public void onClick(View v) {
        if (mPlanPopWindow == null) {
            ToastUtils.show(this, "正在加载分类");
            return;
        }
        for (int i = 0; i < FILTERS.length; i++) {
            if (FILTERS[i] == v.getId()) {
                // Loads the tapped category into the pop window before it is shown.
                mPlanPopWindow.updateTypeData(i);
            }
        }
        // Anchored under the filter bar whichever filter was tapped.
        mPlanPopWindow.showAsDropDown(mLlyFilter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
