/*
 * Lets the user pick a city, either to hand it back to the caller or to change it on the server
 * first. onCreate reads the mode from the intent and attaches an adapter to the still-empty
 * mCities list, which a single POST request fills; the adapter holds the same list instance. In
 * select mode, tapping the located-city text or a row finishes at once with CITY_NAME and CITY_ID.
 * In modify mode, taps only move one check mark between the located-city text and the rows, and
 * the toolbar commit item sends the chosen name; only a success status saves it to preferences and
 * returns it.
 */
package com.home.softoutfit.module.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.MainApplication;
import com.home.softoutfit.R;
import com.home.softoutfit.model.City;
import com.home.softoutfit.model.CityData;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SelectCityActivity extends BaseActivity {
    /**
     * Intent extra key for the screen mode, whose value is TYPE_MODIFY_CITY or TYPE_SELECT_CITY; a
     * missing extra means select mode.
     */
    public static final String TYPE_CITY = "type_city";              // 城市类型
    /**
     * Result extra keys; CITY_ID is "0" whenever the located city is returned instead of a list
     * city.
     */
    public static final String CITY_NAME = "city_name";              // 城市名称
    public static final String CITY_ID = "city_id";                  // 城市id
    public static final int TYPE_MODIFY_CITY = 0;                    // 修改城市
    public static final int TYPE_SELECT_CITY = 1;                    // 选择城市
    private Toolbar mToolbar;
    private RecyclerView mRvSelectCity;
    private TextView mTvCity;
    private LinearLayout mLlyContainer;
    private CityAdapter mCityAdapter;
    /**
     * Same instance the adapter reads, so adding to it and notifying the adapter is how rows
     * appear; in modify mode at most one entry has isSelected set.
     */
    private List<City> mCities;
    private int mTypeCity;                                           // 城市类型
    private MenuItem mMenuCommit;
    /**
     * Fixed at commit time and read again by the success listener, so both must be set before
     * updateUserInfo runs.
     */
    private String mCityName;                                        // 城市名称
    private String mCityId;                                          // 城市id

    @Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        // Any mode other than TYPE_SELECT_CITY turns taps into check-mark moves instead of
        // immediate returns.
        mTypeCity = getIntent().getIntExtra(TYPE_CITY, TYPE_SELECT_CITY);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "选择城市");
        mCities = new ArrayList<>();
        mRvSelectCity.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is attached while the list is empty; rows appear only after the city request
        // succeeds.
        mCityAdapter = new CityAdapter(mCities);
        mRvSelectCity.setAdapter(mCityAdapter);
        getCity();
    }

    @Override
public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_city, menu);
        mMenuCommit = menu.findItem(R.id.selectCity_commit);
        // Any mode other than select shows the commit item, but onOptionsItemSelected acts on it
        // only for TYPE_MODIFY_CITY.
        if (mTypeCity == TYPE_SELECT_CITY) {
            mMenuCommit.setVisible(false);
        } else {
            mMenuCommit.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The toolbar's up button just closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else if (id == R.id.selectCity_commit) {
            if (mTypeCity == TYPE_MODIFY_CITY) {
                // Start from the located city text and id "0", and let a marked list city override
                // both. If nothing is marked and the located name was empty, the name stays empty.
                mCityName = mTvCity.getText().toString();
                mCityId = "0";
                for (City city : mCities) {
                    if (city.isSelected) {
                        mCityName = city.city_name;
                        mCityId = city.city_id;
                        break;
                    }
                }
                // This dialog is dismissed by both modify listeners, whatever the outcome.
                ProgressDialogUtils.show(this);
                updateUserInfo();
                result = true;
            } else {
                // Returning false in any mode other than modify leaves the commit tap unhandled.
                result = false;
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
protected void onResume() {
        super.onResume();
        // When the inherited isFristInto flag is set, a loading dialog is shown; both city-request
        // listeners dismiss it.
        if (isFristInto) {
            // 显示加载框
            ProgressDialogCommon.loading(getSupportFragmentManager());
        }
    }

    /**
     * 获取城市列表
     */
    private void getCity() {
        // A TreeMap keeps the request params in key order.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "2");
        GsonRequest<CityData> gsonRequest = new GsonRequest<>("https://api.example/index.php/api/main",
                CityData.class,
                params,
                getCitySuccessfulListener(),
                getCityErrorListener());
        // Sent through the inherited doPost; exactly one of the two listeners below runs when it
        // completes.
        doPost(gsonRequest);
    }

    /**
     * 获取城市列表监听器
     */
    private Response.Listener<CityData> getCitySuccessfulListener() {
        return new Response.Listener<CityData>() {
            @Override
public void onResponse(CityData response) {
                ProgressDialogCommon.dismissLoading();
                // Both this listener and the error listener show the container, so the screen
                // content appears whether or not the request worked.
                mLlyContainer.setVisibility(View.VISIBLE);
                // Status "1" appends the returned cities; any other status shows the server's info
                // text and leaves the list empty.
                if (TextUtils.equals(response.status, "1")) {
                    mCities.addAll(response.data);
                    mCityAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(SelectCityActivity.this, response.info);
                }
            }
        };
    }

    /**
     * 获取城市列表 错误监听器
     */
    private Response.ErrorListener getCityErrorListener() {
        return new Response.ErrorListener() {
            @Override
public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
                // On a network error the list stays empty, but the located-city text can still be
                // tapped.
                mLlyContainer.setVisibility(View.VISIBLE);
            }
        };
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_selectCity);
        mRvSelectCity = (RecyclerView) findViewById(R.id.rv_selectCity);
        mTvCity = (TextView) findViewById(R.id.tv_location_city);
        mLlyContainer = (LinearLayout) findViewById(R.id.lly_selectCity_container);
        mTvCity.setOnClickListener(new View.OnClickListener() {
            @Override
public void onClick(View v) {
                // Select mode returns the located name with id "0"; the name may be empty when no
                // location name is known.
                if (mTypeCity == TYPE_SELECT_CITY) {
                    Intent intent = new Intent();
                    intent.putExtra(CITY_NAME, mTvCity.getText().toString());
                    intent.putExtra(CITY_ID, "0");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // setCompoundDrawables uses the drawable's existing bounds, so they are set
                    // from its minimum size first.
                    Drawable drawable = getResources().getDrawable(R.mipmap.ic_item_selected);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvCity.setCompoundDrawables(null, null, drawable, null);
                    // Clearing every row mark keeps a single choice, so commit then falls back to
                    // the located-city text.
                    for (City city : mCities) {
                        city.isSelected = false;
                    }
                    mCityAdapter.notifyDataSetChanged();
                }
            }
        });

        // 显示定位城市
        String cityName = MainApplication.cityName == null ? "" : MainApplication.cityName;
        mTvCity.setText(cityName);
    }

    /**
     * Only the name goes to the server; mCityId is used only in the returned result.
     */
    private void updateUserInfo() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "59");
        params.put("cityName", mCityName);
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.example/index.php/api/main",
                NonData.class,
                params,
                modifySuccessfulListener(),
                modifyErrorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<NonData> modifySuccessfulListener() {
        return new Response.Listener<NonData>() {
            @Override
public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss();
                if (TextUtils.equals(response.status, "1")) {
                    // The city is stored locally only after the server accepts it, and the result
                    // then carries both the name and the id chosen at commit.
                    PreferenceUtils.setCity(SelectCityActivity.this, mCityName);
                    Intent intent = new Intent();
                    intent.putExtra(CITY_NAME, mCityName);
                    intent.putExtra(CITY_ID, mCityId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.show(SelectCityActivity.this, response.info);
                }
            }
        };
    }

    private Response.ErrorListener modifyErrorListener() {
        return new Response.ErrorListener() {
            @Override
public void onErrorResponse(VolleyError error) {
                // A network error only dismisses the dialog; no result is set and the screen stays
                // open.
                ProgressDialogUtils.dismiss();
            }
        };
    }

    private class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
        /**
         * Same list object as the activity's mCities, so marks set by the activity and by this
         * adapter are seen by both.
         */
        private List<City> mCities;

        public CityAdapter(List<City> cities) {
            mCities = cities;
        }

        @Override
public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_city, parent, false);
            return new CityViewHolder(convertView);
        }

        @Override
public void onBindViewHolder(CityViewHolder holder, final int position) {
            // position is captured by the click listener below, which marks the entry at that
            // index.
            final City city = mCities.get(position);
            holder.tvCity.setText(city.city_name);

            // 设置图片
            if (city.isSelected) {
                // Bounds must be set before setCompoundDrawables, which draws the drawable at its
                // current bounds.
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_item_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tvCity.setCompoundDrawables(null, null, drawable, null);
            } else {
                // Clearing the drawable is needed because holders are recycled and may still show
                // an earlier row's mark.
                holder.tvCity.setCompoundDrawables(null, null, null, null);
            }

            // A fresh listener replaces the old one on every bind, so it always refers to this
            // row's city.
            holder.tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
public void onClick(View v) {
                    // Select mode returns the tapped row's own name and id.
                    if (mTypeCity == TYPE_SELECT_CITY) {
                        Intent intent = new Intent();
                        intent.putExtra(CITY_NAME, city.city_name);
                        intent.putExtra(CITY_ID, city.city_id);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Example: with row 0 marked, tapping row 2 clears all rows and the
                        // located-city mark, sets row 2, and a full refresh redraws both rows.
                        for (City city : mCities) {
                            city.isSelected = false;
                        }
                        mTvCity.setCompoundDrawables(null, null, null, null);
                        mCities.get(position).isSelected = true;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
public int getItemCount() {
            return mCities.size();
        }

        public class CityViewHolder extends RecyclerView.ViewHolder {
            private TextView tvCity;

            public CityViewHolder(View itemView) {
                super(itemView);
                tvCity = (TextView) itemView.findViewById(R.id.tv_city);
            }
        }
    }
}
