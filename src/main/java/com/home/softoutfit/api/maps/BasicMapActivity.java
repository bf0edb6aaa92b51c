/*
 * Creates an AMap MapView in code and loads up to 50 designers around the stored coordinates with
 * one request. The response goes to MapMarkerUtil, which sorts the designers by type and places
 * the markers. The filter buttons sort again and redraw, and the activity passes each lifecycle
 * step on to the MapView.
 */
package com.home.softoutfit.api.maps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.android.volley.Response;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.MainApplication;
import com.home.softoutfit.R;
import com.home.softoutfit.model.MapDesignerData;
import com.home.softoutfit.module.designer.DesignerInfoActivity;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.TreeMap;

/**
 * 找设计师: the designers near the user as markers on the map, filtered by men, women and
 * companies; a marker opens the designer's profile, 列表 the designer list.
 */
public class BasicMapActivity extends BaseActivity implements View.OnClickListener {
    private MapView mMapView;
    private AMap mAMap;
    private MapMarkerUtil mMarkerUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_map);
        ToolbarUtils.show(this, (Toolbar) findViewById(R.id.toolBar_basicMap), true, "附近的设计师");
        // Because the view is made in code, every lifecycle call must be forwarded: onCreate here,
        // and onResume, onPause and onDestroy below.
        mMapView = new MapView(this);
        ((FrameLayout) findViewById(R.id.fly_basicMap)).addView(mMapView);
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false for a marker with no object leaves the click to the map's
                // default handling.
                MarkerObject object = (MarkerObject) marker.getObject();
                if (object == null) {
                    return false;
                }
                Bundle bundle = new Bundle();
                bundle.putString("designer_id", object.designer_id);
                // DesignerInfoActivity: "2" men, "1" women, other no sex icon
                bundle.putString("designer_sex", object.sex == 0 ? "2" : object.sex == 2 ? "1" : "0");
                Intent intent = new Intent(BasicMapActivity.this, DesignerInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }
        });
        findViewById(R.id.tv_map_men).setOnClickListener(this);
        findViewById(R.id.tv_map_women).setOnClickListener(this);
        findViewById(R.id.tv_map_company).setOnClickListener(this);
        findViewById(R.id.tv_map_list).setOnClickListener(this);

        // TreeMap keeps the parameters sorted by key.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "64");
        params.put("type", "");
        params.put("keyword", "");
        params.put("pageIndex", "1");
        // Only the first page of 50 is requested; no later pages are loaded here.
        params.put("pageCount", "50");
        // When MainApplication found no fix, this sends "0.0".
        params.put("lat", MainApplication.geoLat + "");
        params.put("lng", MainApplication.geoLng + "");
        doPost(new GsonRequest<>("https://api.example/index.php/api/main", MapDesignerData.class, params,
                new Response.Listener<MapDesignerData>() {
                    @Override
                    public void onResponse(MapDesignerData response) {
                        // A response with no data shows the server's info text and places no
                        // markers.
                        if (response.data == null) {
                            ToastUtils.show(BasicMapActivity.this, response.info);
                            return;
                        }
                        // mMarkerUtil stays null until this response arrives, so onClick ignores
                        // filter taps made before then.
                        mMarkerUtil = new MapMarkerUtil(BasicMapActivity.this, mAMap, response);
                        // -1 is passed on the first load, not one of the filter values 1, 2 or 3.
                        showDesigners(-1);
                    }
                }, errorListener()));
    }

    private void showDesigners(int type) {
        // Clearing first keeps markers from piling up when the filter changes.
        mAMap.clear();
        mMarkerUtil.sortDesigners(type);
        mMarkerUtil.addMarkerToMap();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_map_list) {
            startActivity(new Intent(this, DesignerListActivity.class));
        } else if (mMarkerUtil != null) {
            // The button maps to a filter value: men 1, women 2, and the company button 3.
            showDesigners(v.getId() == R.id.tv_map_men ? 1 : v.getId() == R.id.tv_map_women ? 2 : 3);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tapping the toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
