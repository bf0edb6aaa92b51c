/*
 * Runs a three-page designer sign-up wizard (phone check, profile details, portrait) and submits
 * everything to the server at the end. The pages' fragments are built once in onCreate and held in
 * mFragments, and the activity reads and writes their views and public fields directly. The
 * toolbar's next item drives the step: page 0 sends a phone and code check that moves to page 1 on
 * success, and page 1 validates the profile and moves to page 2. The public fields are the shared
 * form state that the fragments fill and designerRegister sends. The style list is fetched in
 * onCreate, before the info page can offer it.
 */
package com.home.softoutfit.module.register;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.DisableScrollViewPager;
import com.home.softoutfit.model.ClassifyData;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.model.Style;
import com.home.softoutfit.model.SubClassify;
import com.home.softoutfit.module.my.ModifyPortraitDialogFragment;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.FileUtils;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Swiping is presumably blocked by DisableScrollViewPager, so pages change only through the menu
 * handlers and the verification callback.
 */
public class DesignerRegisterActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private TextView mTvTabTop;
    private DisableScrollViewPager mViewPager;
    private MenuItem mMenuNext;

    /**
     * The list order is the step order: index 0 is the phone page, 1 the info page and 2 the
     * portrait page, and the casts below rely on it.
     */
    private List<Fragment> mFragments;
    /**
     * mCurrStep is the page the wizard considers active. It is advanced by the menu handler or the
     * verification callback, and lowered by onPageSelected.
     */
    private int mCurrStep = 0;
    /**
     * mCurrFile holds the path of the last chosen portrait. designerRegister uploads it, so a
     * picture must be chosen before that call.
     */
    private String mCurrFile;

    /**
     * These fields are written by the fragments and read when the requests are built.
     * verificationPhone needs account and sms_code to be set before it runs.
     */
    public String account;
    public String password;
    public String sms_code;
    public String name;
    public String gender;
    public String workYear;
    public String company;
    public String mStyle;
    public String portrait;
    public String city_id;
    public String city_name;
    /**
     * mStyles is the full style catalogue from getPlanType. mCurrStyles is the last selection
     * returned by the style picker, and the info page uses it to pre-mark choices.
     */
    public ArrayList<Style> mStyles;
    public ArrayList<Style> mCurrStyles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_register);

        iniView();
        ToolbarUtils.show(this, mToolbar, true, "设计师注册");

        // The label is disabled but still clickable, so it consumes taps without looking active.
        mTvTabTop.setEnabled(false);
        mTvTabTop.setClickable(true);

        mFragments = new ArrayList<>();
        DesignerRegisterPhoneFragment phoneFragment = new DesignerRegisterPhoneFragment();

        DesignerRegisterInfoFragment infoFragment = new DesignerRegisterInfoFragment();

        DesignerRegisterPortraitFragment photoFragment = new DesignerRegisterPortraitFragment();

        mFragments.add(phoneFragment);
        mFragments.add(infoFragment);
        mFragments.add(photoFragment);

        RegisterAdapter adapter = new RegisterAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);
        // The tabs only mirror the pager and take their titles from RegisterAdapter.getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 2 is skipped so that reaching the last page keeps the next item hidden.
                // Going back to page 0 or 1 shows it again and lowers mCurrStep to match.
                if (position != 2) {
                    mMenuNext.setVisible(true);
                    mCurrStep = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mStyles = new ArrayList<>();
        mCurrStyles = new ArrayList<>();
        // The style catalogue is requested up front. Until it arrives, mStyles stays empty and the
        // info page's style row does nothing when tapped.
        getPlanType();
    }

    private void iniView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_designerRegister);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout_designerRegister);
        mTvTabTop = (TextView) findViewById(R.id.tv_tabtop);
        mViewPager = (DisableScrollViewPager) findViewById(R.id.viewPager_designerRegister);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_designer_register, menu);
        mMenuNext = menu.findItem(R.id.designerRegister_next);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isValid = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up finishes the activity only on the first step. Otherwise it goes back one page;
            // for example, from step 2 it selects page 1, and onPageSelected then sets mCurrStep
            // to 1.
            if (mCurrStep == 0) {
                finish();
            } else {
                mViewPager.setCurrentItem(mCurrStep - 1);
            }
            return true;
        } else if (id == R.id.designerRegister_next) {
            // Step 0 does not advance here. It only starts the server check, and
            // verificationSuccessfulListener moves the pager once the server accepts the code.
            if (mCurrStep == 0) {
                if (((DesignerRegisterPhoneFragment) mFragments.get(0)).checkPhone()) {
                    ProgressDialogUtils.show(this);
                    verificationPhone();
                } else {
                    isValid = false;
                }
                // Returning false on a failed check leaves the event unconsumed; the fragment has
                // already shown its own message.
                return isValid;
            } else if (mCurrStep == 1) {
                // On success, checkInfo has copied the form into this activity's fields. The pager
                // then moves to step 2 and the next item is hidden there.
                if (((DesignerRegisterInfoFragment) mFragments.get(1)).checkInfo()) {
                    mViewPager.setCurrentItem(++mCurrStep);
                    mMenuNext.setVisible(false);
                } else {
                    isValid = false;
                }
                return isValid;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so any earlier city, style or portrait is kept.
        if (resultCode == Activity.RESULT_OK) {
            // Request codes started from fragments carry the fragment index in the upper 16 bits
            switch (requestCode) {
                // 262144 and 262145 take a camera file path or a gallery URI resolved to a path.
                // Both end in the portrait page's preview.
                case 262144:
                    mCurrFile = ModifyPortraitDialogFragment.sFilePath;
                    updatePortrait(mCurrFile);
                    break;
                case 262145:
                    Uri uri = data.getData();
                    mCurrFile = FileUtils.getRealPathFromURI(this, uri);
                    updatePortrait(mCurrFile);
                    break;
                // The low bits of 131072 and 131074 match the info fragment's request codes 0
                // (city) and 2 (REQUEST_STYLE).
                case 131072:
                    String cityName = data.getStringExtra("city_name");
                    String cityId = data.getStringExtra("city_id");
                    ((DesignerRegisterInfoFragment) mFragments.get(1)).mTvCity.setText(cityName);
                    city_name = cityName;
                    city_id = cityId;
                    break;
                // The returned selection replaces mCurrStyles, so reopening the picker pre-marks
                // these styles.
                case 131074:
                    ArrayList<Style> list = data.getParcelableArrayListExtra("type_styles");
                    mCurrStyles = list;
                    StringBuilder idBuilder = new StringBuilder();
                    StringBuilder nameBuilder = new StringBuilder();

                    for (Style style : list) {
                        idBuilder.append(style.style_id).append(",");
                        nameBuilder.append(style.style_name).append(";");
                    }
                    // The trailing comma is dropped and the ids are wrapped in brackets. For
                    // example, ids 3 and 7 become "3,7," and then "[3,7]". The names keep their
                    // trailing semicolon, as in "A;B;".
                    String s = TextUtils.substring(idBuilder, 0, idBuilder.length() - 1);
                    mStyle = "[" + s + "]";
                    ((DesignerRegisterInfoFragment) mFragments.get(1)).mTvStyle.setText(nameBuilder.toString());
                    break;
            }
        }
    }

    /**
     * Index 2 is the portrait page, as fixed by the order in which onCreate filled mFragments.
     */
    private void updatePortrait(String file) {
        ((DesignerRegisterPortraitFragment) mFragments.get(2)).showPortrait(file);
    }

    /**
     * Sends the whole sign-up as a multipart post with the portrait file attached. On status "1"
     * it shows a toast and finishes; any other status shows the server's info text.
     */
    public void designerRegister() {
        ProgressDialogUtils.show(this, "正在注册...");
        AjaxParams params = new AjaxParams();
        params.put("mod", "1");
        params.put("act", "5");
        params.put("account", account);
        params.put("password", password);
        params.put("code", sms_code);
        params.put("type", "1");
        params.put("gender", gender);
        params.put("trueName", name);
        params.put("workYear", workYear);
        params.put("company", company);
        // Optional values are sent as empty strings rather than left out.
        params.put("style", mStyle == null ? "" : mStyle);
        params.put("city_id", city_id == null ? "" : city_id);
        params.put("city_Name", city_name == null ? "" : city_name);
        // A missing file is only logged, and the request is still sent without a portrait.
        try {
            params.put("portrait", new File(mCurrFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        FinalHttp fh = new FinalHttp();
        // Sends the stored session cookie, so the server can match this post to the earlier code
        // check.
        fh.addHeader("Cookie", PreferenceUtils.getCookie(this));
        fh.post("https://api.designer-app.example/index.php/api/main", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                ProgressDialogUtils.dismiss();
                Gson gson = new Gson();
                NonData nonData = gson.fromJson(s, NonData.class);
                if (TextUtils.equals(nonData.status, "1")) {
                    ToastUtils.show(DesignerRegisterActivity.this, "注册成功");
                    finish();
                } else {
                    ToastUtils.show(DesignerRegisterActivity.this, nonData.info);
                }
            }

            // A network failure only closes the progress dialog. No message is shown and the user
            // stays on the portrait page.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ProgressDialogUtils.dismiss();
            }
        });
    }

    /**
     * Sends the phone number and SMS code for server-side checking. The progress dialog shown by
     * onOptionsItemSelected is closed by either listener.
     */
    private void verificationPhone() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "24");
        params.put("mobile", account);
        params.put("code", sms_code);
        GsonRequest<NonData> request = new GsonRequest<>("https://api.designer-app.example/index.php/api/main", NonData.class, params, verificationSuccessfulListener(), verificationErrorListener());
        doPost(request);
    }

    private Response.Listener<NonData> verificationSuccessfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData nonData) {
                ProgressDialogUtils.dismiss();
                // Only status "1" moves the wizard on, and mCurrStep is set as well as the page.
                // Any other status shows the server's info text and keeps step 0.
                if (TextUtils.equals(nonData.status, "1")) {
                    mViewPager.setCurrentItem(1);
                    mCurrStep = 1;
                } else {
                    ToastUtils.show(DesignerRegisterActivity.this, nonData.info);
                }
            }
        };
    }

    private Response.ErrorListener verificationErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ProgressDialogUtils.dismiss();
            }
        };
    }

    /**
     * Fetches the classification data and feeds styleSuccessfulListener, which fills mStyles.
     */
    private void getPlanType() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "13");
        GsonRequest<ClassifyData> request = new GsonRequest<>("https://api.designer-app.example/index.php/api/main", ClassifyData.class,
                params, styleSuccessfulListener(), errorListener());
        doPost(request);
    }

    private Response.Listener<ClassifyData> styleSuccessfulListener() {
        return new Response.Listener<ClassifyData>() {
            @Override
            public void onResponse(ClassifyData typeData) {
                if (TextUtils.equals(typeData.status, "1")) {
                    // Only the first classification group's sub-entries are used, each turned into
                    // a Style. They are appended, so the list relies on this request running once
                    // per activity.
                    for (SubClassify subType : typeData.data.get(0).subs) {
                        Style style = new Style();
                        style.style_id = subType.sub_classify_id;
                        style.style_name = subType.sub_classify_name;
                        mStyles.add(style);
                    }
                }
            }
        };
    }

    private Response.ErrorListener styleErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };
    }

    /**
     * Serves the shared fragment list by index and supplies the three fixed tab titles.
     * getPageTitle therefore expects exactly three pages.
     */
    private class RegisterAdapter extends FragmentPagerAdapter {
        List<Fragment> mFragments;
        String titles[] = {"1.验证手机", "2.填写资料", "3.设置头像"};

        public RegisterAdapter(FragmentManager fm, List<Fragment> fragments) {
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
            return titles[position];
        }
    }
}
