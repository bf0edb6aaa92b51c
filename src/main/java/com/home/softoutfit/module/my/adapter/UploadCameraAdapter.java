/*
 * Shows picked photo files as thumbnails beside an add tile, using one of two row layouts per item
 * type. A TYPE_CAMERA item shows a local file with a delete button that removes that item from the
 * adapter. Every other item shows the add tile, which opens ModifyPortraitDialogFragment on the
 * hosting OrderDealActivity. Recycled views come back only for the same type, so the holder in
 * each view's tag matches the branch that reads it.
 */
package com.home.softoutfit.module.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.home.softoutfit.R;
import com.home.softoutfit.model.CameraItem;
import com.home.softoutfit.module.my.ModifyPortraitDialogFragment;
import com.home.softoutfit.module.my.OrderDealActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class UploadCameraAdapter extends ArrayAdapter<CameraItem> {

    /**
     * Item type values that double as view type ids, so they must stay between 0 and
     * getViewTypeCount() minus 1.
     */
    public static final int TYPE_CAMERA = 0;
    public static final int TYPE_ADD = 1;

    private Context mContext;

    public UploadCameraAdapter(Context context, List<CameraItem> list) {
        super(context, 0, list);
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        CameraItem item = getItem(position);
        // Any type other than TYPE_CAMERA is drawn as the add tile, e.g. an item with type 5 gets
        // TYPE_ADD.
        return item.type == TYPE_CAMERA ? TYPE_CAMERA : TYPE_ADD;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts mean separate recycle pools, so a camera row's view is never passed to an
        // add item.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final CameraItem item = getItem(position);
        // Views are built only when none can be recycled; the binding switch below then runs for
        // both new and recycled views.
        if (convertView == null) {
            switch (type) {
                case TYPE_CAMERA:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_camera, null);
                    CameraViewHolder cameraViewHolder = new CameraViewHolder();
                    cameraViewHolder.ivCamera = (ImageView) convertView.findViewById(R.id.iv_camera);
                    cameraViewHolder.ivCameraDel = (ImageView) convertView.findViewById(R.id.iv_camera_del);
                    convertView.setTag(cameraViewHolder);
                    break;

                case TYPE_ADD:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_camera_add, null);
                    AddViewHolder addViewHolder = new AddViewHolder();
                    addViewHolder.llyCameraAdd = (LinearLayout) convertView.findViewById(R.id.lly_camera_add);
                    convertView.setTag(addViewHolder);
                    break;
            }
        }

        switch (type) {
            case TYPE_CAMERA:
                CameraViewHolder cameraViewHolder = (CameraViewHolder) convertView.getTag();
                Picasso.with(mContext)
                        .load(new File(item.file))
                        .placeholder(R.mipmap.ic_default_loading)
                        .resize(100, 100)
                        .into(cameraViewHolder.ivCamera);
                // Set again on each call, so a recycled view deletes the item now at this
                // position, not the one it first showed.
                cameraViewHolder.ivCameraDel.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // ArrayAdapter.remove drops the first item equal to this one from the
                        // adapter's list before the rows are redrawn.
                        remove(item);
                        notifyDataSetChanged();
                    }
                });
                break;

            case TYPE_ADD:
                final AddViewHolder addViewHolder = (AddViewHolder) convertView.getTag();
                addViewHolder.llyCameraAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModifyPortraitDialogFragment dialogFragment = ModifyPortraitDialogFragment.newInstance();
                        // Requires the adapter to be built with an OrderDealActivity as its
                        // context; any other context makes this cast throw ClassCastException on
                        // tap.
                        dialogFragment.show(((OrderDealActivity)mContext).getSupportFragmentManager(), "");
                    }
                });
                break;
            default:
                break;
        }
        return convertView;
    }



    private class CameraViewHolder {
        public ImageView ivCamera;
        public ImageView ivCameraDel;
    }

    private class AddViewHolder {
        public LinearLayout llyCameraAdd;
    }
}
