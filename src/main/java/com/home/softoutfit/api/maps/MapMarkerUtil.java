/*
 * Places designer markers on an AMap map from one server response, after narrowing the records by
 * a filter. sortDesigners copies the records for a filter into a static list shared by every
 * instance. addMarkerToMap then drops those already shown as on-screen markers and adds a styled
 * marker for each remaining record. Each marker carries a MarkerObject with the designer id, which
 * is how later calls recognize markers already on the map. sortDesigners should run first, since
 * addMarkerToMap reads the filter it stores.
 */
package com.home.softoutfit.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.home.softoutfit.R;
import com.home.softoutfit.model.MapDesignerData;
import com.home.softoutfit.model.MapFindDesigner;
import com.home.softoutfit.util.ToastUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MapMarkerUtil {

    private Context context;
    private AMap aMap;
    private MapDesignerData response;
    private MarkerOptions markerOptions;
    private Marker marker;
    /**
     * Camera target captured at construction and not updated afterwards.
     */
    public LatLng swLat;
    /**
     * A value of -1 selects all records, 1 men, 2 women and 3 design companies, and only
     * sortDesigners sets it.
     */
    private int filter = -1;
    private MarkerObject markerObject;
    /**
     * Static, so its contents outlive one instance and are shared by all of them.
     */
    private static List<MapFindDesigner> designerList = new ArrayList<>();
    private List<MapFindDesigner> tempMarkerList;

    public MapMarkerUtil(Context context, AMap aMap, MapDesignerData response) {
        this.context = context;
        this.aMap = aMap;
        this.response = response;
        swLat = aMap.getCameraPosition().target;
    }

    public void addMarkerToMap() {

        // When the filter matched nothing, a toast says so and every record of the response is
        // used instead. With filter -1 the list stays empty.
        if (designerList.isEmpty()) {
            if (filter == 1) {
                ToastUtils.show(context, "没有男设计师");
                designerList.addAll(response.data);
            }
            if (filter == 2) {
                ToastUtils.show(context, "没有女设计师");
                designerList.addAll(response.data);
            }
            if (filter == 3) {
                ToastUtils.show(context, "没有设计公司");
                designerList.addAll(response.data);
            }
        }

        List<Marker> markersOfMap = new ArrayList<>();
        markersOfMap.clear();
        markersOfMap = aMap.getMapScreenMarkers();

        // Records whose id matches an on-screen marker's attached id are removed so they are not
        // added twice. This step runs only when more than one marker is on screen.
        if (markersOfMap.size() > 1) {
            tempMarkerList = new ArrayList<>();
            tempMarkerList.clear();
            for (Marker markerofMap : markersOfMap) {
                MarkerObject markerObject = (MarkerObject) markerofMap.getObject();
                if (markerObject != null) {
                    for (MapFindDesigner findDesigner : designerList) {
                        if (findDesigner.id.equals(markerObject.designer_id)) {
                            tempMarkerList.add(findDesigner);
                        }
                    }
                }
            }
            // The removal changes the shared list itself, so those records stay out of it until
            // sortDesigners refills it.
            designerList.removeAll(tempMarkerList);
        }

        for (MapFindDesigner findDesigner : designerList) {
            // An anchor of (0.5, 0.5) centres the icon on the coordinate. Latitude or longitude
            // strings that do not parse throw NumberFormatException.
            markerOptions = new MarkerOptions().anchor(0.5f,0.5f)
                    .position(new LatLng(Double.parseDouble(findDesigner.latitude), Double
                            .parseDouble(findDesigner.longitude)));
            View myView = LayoutInflater.from(context).inflate(R.layout.designer_marker,null);
            TextView tv_designer_name = (TextView) myView.findViewById(R.id.designer_name);
            CircleImageView iv_designer_info = (CircleImageView) myView.findViewById(R.id.designer_info);
            ImageView iv_designer_sex_bg = (ImageView) myView.findViewById(R.id.iv_designer_sex_bg);

            Picasso.with(context).load(findDesigner.portrait).resize(30, 30)
                    .placeholder(R.mipmap.ic_map_designer_unload).into(iv_designer_info);

            tv_designer_name.setText(findDesigner.name);

            tv_designer_name.setBackgroundResource(R.drawable.attention_bg);

            markerObject = new MarkerObject();
            markerObject.designer_id = findDesigner.id;

            // designerType 2 marks a company and overrides sex. Otherwise sex 1 gives the women
            // style and code 2, and any other number gives the men style and code 0.
            if (Integer.parseInt(findDesigner.designerType) == 2) {
                markerObject.sex = 3;
                tv_designer_name.setBackgroundResource(R.drawable.designer_company_bg);
                iv_designer_sex_bg.setImageResource(R.mipmap.ic_company_designer_bg);
            } else {
                //为1是女设计师，0是男
                if (Integer.parseInt(findDesigner.sex) == 1) {
                    markerObject.sex = 2;
                    tv_designer_name.setBackgroundResource(R.drawable.designer_women_bg);
                    iv_designer_sex_bg.setImageResource(R.mipmap.ic_women_designer_bg);
                } else {
                    markerObject.sex = 0;
                    tv_designer_name.setBackgroundResource(R.drawable.designer_men_bg);
                    iv_designer_sex_bg.setImageResource(R.mipmap.ic_men_designer_bg);
                }
            }
            // The inflated view becomes the marker icon here, so all styling has to be done before
            // this line.
            markerOptions.icon(BitmapDescriptorFactory.fromView(myView));
            marker = aMap.addMarker(markerOptions);
            marker.setPerspective(true);// 设置marker的透视效果
            // The attached MarkerObject is what the duplicate check above reads back.
            marker.setObject(markerObject);
        }
    }

    /**
     * Measures the view with no size limit, lays it out at its measured size and returns its
     * drawing cache as the bitmap.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public void sortDesigners(int filter) {
        this.filter = filter;
        // Each branch clears the list and refills it from response.data, and a filter outside -1
        // to 3 leaves the list unchanged. Filters 1 and 2 need designerType 1 plus the matching
        // sex, so a record of type 1 with sex 0 is kept only for filter 1.
        if (filter == -1) {
            designerList.clear();
            designerList.addAll(response.data);
        } else if (filter == 1) {
            designerList.clear();
            for (MapFindDesigner findDesigner : response.data) {
                if (Integer.parseInt(findDesigner.designerType) == 1 && Integer.parseInt(findDesigner
                        .sex) == 0) {
                    designerList.add(findDesigner);
                }
            }
        } else if (filter == 2) {
            designerList.clear();
            for (MapFindDesigner findDesigner : response.data) {
                if (Integer.parseInt(findDesigner.designerType) == 1 && Integer.parseInt(findDesigner
                        .sex) == 1) {
                    designerList.add(findDesigner);
                }
            }
        } else if (filter == 3) {
            designerList.clear();
            for (MapFindDesigner findDesigner : response.data) {
                if (Integer.parseInt(findDesigner.designerType) == 2) {
                    designerList.add(findDesigner);
                }
            }
        }
    }

}
