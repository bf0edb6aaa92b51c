/*
 * Fills a list or grid with thumbnails loaded from image URL strings, reusing row views through a
 * holder kept in each view's tag so every row looks up its ImageView only once.
 */
package com.home.softoutfit.module.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.home.softoutfit.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderDealPictureAdapter extends ArrayAdapter<String> {

    private Context mContext;

    public OrderDealPictureAdapter(Context context, List<String> list) {
        // Resource id 0 is never inflated, because getView is overridden and builds rows from its
        // own layout.
        super(context, 0, list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String url = getItem(position);
        CameraViewHolder cameraViewHolder = null;
        // A view is inflated only when the framework has none to recycle; otherwise the holder
        // stored in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_camera_deal, null);
            cameraViewHolder = new CameraViewHolder();
            cameraViewHolder.ivCameraDeal = (ImageView) convertView.findViewById(R.id.iv_camera_deal);

            convertView.setTag(cameraViewHolder);
        } else {
            cameraViewHolder = (CameraViewHolder) convertView.getTag();
        }
        Picasso.with(mContext)
                .load(url)
                .placeholder(R.mipmap.ic_default_loading)
                .resize(100, 100)
                .into(cameraViewHolder.ivCameraDeal);
        return convertView;
    }

    private class CameraViewHolder {
        public ImageView ivCameraDeal;
    }
}
