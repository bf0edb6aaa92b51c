/*
 * Binds a list of designer records to RecyclerView rows, filling in a portrait, name, working
 * years, tag text, certification badge and distance for each row. Missing text fields get fixed
 * fallback strings. A tap on a row opens the designer detail screen with that designer's id and
 * the sex string given to the constructor. The context is taken from the parent in
 * onCreateViewHolder, so binding and clicks rely on a holder having been created first.
 */
package com.home.softoutfit.api.maps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.softoutfit.R;
import com.home.softoutfit.model.DesignerListItem;
import com.home.softoutfit.module.designer.DesignerInfoActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DesignerAdapter extends RecyclerView.Adapter<DesignerAdapter.DesignersViewHolder> {


    /**
     * Captured from the parent view when holders are created, then used to load images and to
     * start the detail activity.
     */
    private Context mContext;
    private List<DesignerListItem> mDesigners = null;
    /**
     * Passed through unchanged as the designer_sex extra of the detail intent.
     */
    private String mSex;

    public DesignerAdapter(List<DesignerListItem> designers, String sex) {
        mDesigners = designers;
        mSex = sex;
    }

    @Override
    public DesignersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_designer, parent, false);
        return new DesignersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DesignersViewHolder holder, int position) {

        // position indexes the list given at construction, which getItemCount also measures, so
        // that list must not change without the adapter being notified.
        final DesignerListItem designer = mDesigners.get(position);

        //图片
        Picasso.with(mContext).load(designer.designer_protrait)
                .placeholder(R.mipmap.ic_map_designer_unload).into(holder.civApartmentImage);
        //设计师信息
        if (designer.designer_name != null && !designer.designer_name.isEmpty()) {
            holder.tvName.setText(designer.designer_name);
        } else {
            holder.tvName.setText("姓名未知");
        }
        // work_year is shown as given inside the bracketed label, and an absent value shows zero
        // years.
        if (designer.work_year != null && !designer.work_year.isEmpty()) {
            holder.tvWorkYear.setText("(从业年限：" + designer.work_year + "年)");
        } else {
            holder.tvWorkYear.setText("(从业年限：0年)");
        }
        if (designer.description != null && !designer.description.isEmpty()) {
            holder.tvSign.setText("标签：" + designer.description);
        } else {
            holder.tvSign.setText("标签：未知");
        }
        // The certified case sets the badge; other values clear it, as a recycled row may show it.
        if (designer.is_safety_certification == 1) {
            holder.ivCheck.setBackgroundResource(R.mipmap.ic_designer_check);
        } else {
            holder.ivCheck.setBackgroundResource(0);
        }

        //距离换算
        //小于1000，单位为米，否则单位为千米，保留一位小数
        if (designer.distance == null || designer.distance.isEmpty()) {
            holder.tvDistance.setText("距离未知");
        } else {
            // Distance is parsed as whole meters, so a non-numeric string throws
            // NumberFormatException. Values below 1000 show in meters, e.g. "850" gives 850/1000 =
            // 0 and so 距离850m.
            if (Integer.parseInt(designer.distance) / 1000 == 0) {
                holder.tvDistance.setText("距离" + designer.distance + "m");
            } else {
                // Kilometers are cut, not rounded, to one decimal: "1234" gives 1234/1000 = 1 and
                // 1234%1000/100 = 2, so 距离1.2km, and "1999" gives 1.9km.
                holder.tvDistance.setText("距离" + Integer.parseInt(designer.distance) / 1000 + "."
                        + Integer.parseInt(designer.distance) % 1000 / 100 + "km");
            }
        }
        //点击事件
        holder.rlyDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this row's final designer, so a tap sends the id of the
                // record bound at that time.
                Intent intent = new Intent(mContext, DesignerInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("designer_id", designer.designer_id);
                bundle.putString("designer_sex",mSex);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDesigners.size();
    }

    /**
     * Looks up each child view once per inflated row so that binding can reuse them when the row
     * is recycled.
     */
    public class DesignersViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView civApartmentImage;
        public TextView tvName;
        public TextView tvWorkYear;
        public TextView tvSign;
        private ImageView ivCheck;
        public TextView tvDistance;
        public RelativeLayout rlyDetail;

        public DesignersViewHolder(View view) {
            super(view);
            civApartmentImage = (CircleImageView) view.findViewById(R.id.iv_designer_apartmentImage);
            tvName = (TextView) view.findViewById(R.id.tv_designer_name);
            tvWorkYear = (TextView) view.findViewById(R.id.tv_designer_work_year);
            tvSign = (TextView) view.findViewById(R.id.tv_designer_sign);
            ivCheck = (ImageView) view.findViewById(R.id.iv_designer_check);
            tvDistance = (TextView) view.findViewById(R.id.tv_designer_distance);
            rlyDetail = (RelativeLayout) view.findViewById(R.id.rly_designer_detail);
        }
    }

}
