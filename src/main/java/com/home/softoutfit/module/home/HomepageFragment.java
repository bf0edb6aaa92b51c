/*
 * Builds the home screen: an auto-scrolling banner with dot indicators, a grid of tiles that each
 * open another screen, a city label and a phone action in the menu. The lifecycle sets the order.
 * onViewCreated binds every view through initView and sets the city text. onActivityCreated then
 * sets up the toolbar, sends the banner request and builds the banner adapter and indicator
 * listener. onResume and onPause start and stop scrolling. The city choice goes out to
 * SelectCityActivity under REQUEST_CITY and comes back in onActivityResult as the "city_name"
 * extra.
 */
package com.home.softoutfit.module.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.Response;
import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.MainActivity;
import com.home.softoutfit.MainApplication;
import com.home.softoutfit.R;
import com.home.softoutfit.api.maps.BasicMapActivity;
import com.home.softoutfit.model.BannerData;
import com.home.softoutfit.model.Role;
import com.home.softoutfit.module.LoginActivity;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.DensityUtils;
import com.home.softoutfit.util.DisplayUtils;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class HomepageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code given to startActivityForResult for the city picker; onActivityResult ignores
     * results that carry any other code.
     */
    private static final int REQUEST_CITY = 0;

    // 轮播图
    private AutoScrollViewPager mScrollViewPager;
    /**
     * Page keys for the banner; the adapter holds this same list, so its size is the page count.
     */
    private List<String> mUrls;
    /**
     * One child view per banner page; onPageSelected indexes the children by page position, so
     * there must be at least as many children as mUrls has entries.
     */
    private LinearLayout mLlyBannerIndicator; // 对应轮播图
    private Toolbar mToolbar;

    private LinearLayout mLlyFindDesigner;
    private LinearLayout mLlyFindScheme;

    private LinearLayout mLLyDearExperience; // 亲亲体验
    private LinearLayout mLLyLookStrategy; // 看攻略

    private LinearLayout mLLyIsDesigner; // 你是设计师么？

    private LinearLayout mLlyItemContainer;// 布局的容器

    private LinearLayout mLlyCity;
    private TextView mTvCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment, and the phone action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_homepage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: it assigns mTvCity, used just below, and the pager and
        // indicator views that onActivityCreated uses.
        initView(view);
        String cityText;
        // Falls back to the fixed label when no city is stored in the application-wide field.
        if (MainApplication.cityName == null) {
            cityText = "城市";
        } else {
            cityText = MainApplication.cityName;
        }
        mTvCity.setText(cityText);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casting getActivity() means the host must be a MainActivity, or this line throws
        // ClassCastException.
        ToolbarUtils.show((MainActivity) getActivity(), mToolbar, false, "软装到家");

        String url = "https://api.decor-service.example/index.php/api/main";
        // TreeMap keeps the parameters ordered by key, so "act" comes before "mod" whatever order
        // they are put in.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "1");
        // On success successfulListener only shows a toast; the banner pages below come from the
        // local list, not from this response.
        new GsonRequest<>(url, BannerData.class, params, successfulListener(), errorListener());


        // 从本地加载的数据
        mUrls = new ArrayList<>();
        // Two local entries give the banner two pages.
        mUrls.add("0");
        mUrls.add("1");

        // 适配器
        BannerPagerAdapter pagerAdapter =
                new BannerPagerAdapter(getChildFragmentManager(), mUrls);
        mScrollViewPager.setAdapter(pagerAdapter);
        // The first dot is marked here because the page-change listener does not fire for the page
        // shown at start.
        mLlyBannerIndicator.getChildAt(0).setSelected(true);

        // 设置监听图片切换
        mScrollViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is cleared and then the one at position is set, so exactly one is
                // selected; for example, moving to page 1 of 2 deselects dot 0 and selects dot 1.
                for (int i = 0; i < mLlyBannerIndicator.getChildCount(); i++) {
                    mLlyBannerIndicator.getChildAt(i).setSelected(false);
                }
                mLlyBannerIndicator.getChildAt(position).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 滑动到两端时的模式，将后就是返回时从头开始
        mScrollViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_homepage, menu);
        // The menu is inflated before calling super, so the phone item is in the menu when the
        // host builds it.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The phone item opens the dialog and returns true to consume the event; every other item
        // goes to the superclass.
        if (item.getItemId() == R.id.homePage_phone) {
            PhoneDialogFragment phoneFragment = PhoneDialogFragment
                    .newInstance("4000000000");
            // The dialog is shown on the activity's fragment manager rather than this fragment's
            // child manager, with an empty tag.
            phoneFragment.show(getActivity().getSupportFragmentManager(), "");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Response.Listener<BannerData> successfulListener() {
        return new Response.Listener<BannerData>() {
            @Override
            public void onResponse(BannerData response) {
                ToastUtils.show(getActivity(), "成功");
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed; onPause stops it, so the scroll
        // timer does not keep running in the background.
        mScrollViewPager.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScrollViewPager.stopAutoScroll();
    }

    // 初始化控件
    private void initView(View view) {

        // The casts assume these layout ids point to views of exactly these types; a mismatch
        // throws ClassCastException here.
        mToolbar = (Toolbar) view.findViewById(R.id.homepage_toolbar);
        mTvCity = (TextView) view.findViewById(R.id.tv_homepage_city);
        mScrollViewPager = (AutoScrollViewPager) view.findViewById(R.id.main_scrollViewPage);
        mLlyBannerIndicator = (LinearLayout) view.findViewById(R.id.lly_bannerIndicator);

        mLlyFindDesigner = (LinearLayout) view.findViewById(R.id.lly_homePage_findDesigner);
        mLlyFindScheme = (LinearLayout) view.findViewById(R.id.lly_homePage_findScheme);

        mLLyDearExperience = (LinearLayout) view.findViewById(R.id.lly_homePage_dearExperience);
        mLLyLookStrategy = (LinearLayout) view.findViewById(R.id.lly_homePage_lookStrategy);

        mLLyIsDesigner = (LinearLayout) view.findViewById(R.id.lly_homePage_isDesigner);
        mLlyItemContainer = (LinearLayout) view.findViewById(R.id.lly_homepage_itemContainer);
        mLlyCity = (LinearLayout) view.findViewById(R.id.lly_homepage_city);

        // All six tiles share this fragment as their listener, and onClick tells them apart by
        // view id.
        mLlyFindDesigner.setOnClickListener(this);
        mLlyFindScheme.setOnClickListener(this);
        mLLyDearExperience.setOnClickListener(this);
        mLLyLookStrategy.setOnClickListener(this);
        mLLyIsDesigner.setOnClickListener(this);
        mLlyCity.setOnClickListener(this);


        // 计算item的大小:屏幕高度 - 状态栏 - toolBar高度 - 控件高度 - 间隔 - 底部navigationBar的高度
        int h = DisplayUtils.getMetrics(getActivity()).heightPixels
                - DisplayUtils.getStatusBarHeight(getActivity())
                - DisplayUtils.getActionBarHeight(mToolbar)
                - DensityUtils.dp2px(getActivity(), 160)  // 控件高度
                - DensityUtils.dp2px(getActivity(), 6)   // 间距： dp
                - DensityUtils.dp2px(getActivity(), 49);  //底部navigationBar 的高度
        // Example on a 1080x1920 screen at density 3 with a 72px status bar and a 168px toolbar: h
        // = 1920 - 72 - 168 - 480 - 18 - 147 = 1035, and w = 1080 - 36 = 1044.
        int w = DisplayUtils.getMetrics(getActivity()).widthPixels
                - DensityUtils.dp2px(getActivity(), 12);

        //设置容器的layoutParams
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        // The fixed pixel size set here replaces the width and height the container had in the
        // layout XML.
        mLlyItemContainer.setLayoutParams(lp);

    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(int pxValue) {
        // Converts by dividing by the screen density and adding 0.5 before the int cast, which
        // rounds to the nearest whole dp; for example 101px at density 2 gives 50.5 + 0.5 = 51.
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_homepage_city: {
                // 选择城市的Activity
                Intent intent = new Intent(getActivity(), SelectCityActivity.class);
                // The type extra tells SelectCityActivity which mode to open in; the chosen city
                // comes back through onActivityResult.
                intent.putExtra("type_city", SelectCityActivity.TYPE_SELECT_CITY);
                //接下来的操作需要在SelectCityActivity 中finish掉自己，
                // 然后回到前一个Activity后，会自动调用 onActivityResult()函数
                startActivityForResult(intent, REQUEST_CITY);
                break;
            }
            case R.id.lly_homePage_findDesigner: {
                Intent intent = new Intent(getActivity(), BasicMapActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.lly_homePage_findScheme: {
                Intent intent = new Intent(getActivity(), FindPlanActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.lly_homePage_dearExperience: {
                Intent intent = new Intent(getActivity(), MuseumActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.lly_homePage_lookStrategy: {
                Intent intent = new Intent(getActivity(), LookStrategyActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.lly_homePage_isDesigner: {
                Role role = PreferenceUtils.getRole(getActivity());
                // A role_type of "0" always goes straight to login, whatever the login state; any
                // other role shows the dialog if logged in and the login screen if not.
                if (TextUtils.equals(role.role_type, "0")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (PreferenceUtils.isLogin(getActivity())) { // 已登录
                        // Both buttons only dismiss the dialog, so it acts purely as a notice.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("温馨提示");
                        builder.setMessage("你是设计师，并且已经登录！");
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else { // 未登录
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks must pass. A cancelled picker leaves the label unchanged, and data is read
        // only when the result is RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CITY) {
            String city = data.getStringExtra("city_name");
            mTvCity.setText(city);
        }
    }


    /**
     * The state adapter destroys off-screen page fragments and keeps only their saved state. It is
     * built on this fragment's child fragment manager, so the pages are held there.
     */
    private class BannerPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * This is the same list reference the fragment holds, so getCount follows its current
         * size.
         */
        private List<String> mUrls;

        public BannerPagerAdapter(FragmentManager fm, List<String> urls) {
            super(fm);
            mUrls = urls;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new fragment made from the key at that position; the state adapter
            // calls this again when a destroyed page comes back into range.
            return BannerImageFragment.newInstance(mUrls.get(position));
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }
    }
}
