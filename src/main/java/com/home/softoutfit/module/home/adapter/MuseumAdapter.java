/*
 * Binds a list of Museum records to cards showing image, phone, count, name, city and address, and
 * opens MuseumDetailActivity with the museum's id when a card is tapped. Images load
 * asynchronously through Picasso, and the last card gets extra bottom padding so the list ends
 * with a margin. The context is captured when a holder is created and reused for image loading,
 * intents and the dp2px padding values.
 */
package com.home.softoutfit.module.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.softoutfit.R;
import com.home.softoutfit.model.Museum;
import com.home.softoutfit.module.home.MuseumDetailActivity;
import com.home.softoutfit.util.DensityUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MuseumAdapter extends RecyclerView.Adapter<MuseumAdapter.MuseumViewHolder> {

    /**
     * Held by reference, so changes the caller makes show up after a notify call; getItemCount
     * reads its size directly.
     */
    private List<Museum> mMuseums;
    private Context mContext;

    public MuseumAdapter(List<Museum> allMuseums) {
        this.mMuseums = allMuseums;
    }

    @Override
    public MuseumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_museum, parent, false);
        return new MuseumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MuseumViewHolder holder, int position) {
        // Final so the click listener created below can capture this row's museum.
        final Museum museum = mMuseums.get(position);
        // Picasso shows the loading placeholder until the download finishes and scales the bitmap
        // to 800 by 800 pixels before setting it.
        Picasso.with(mContext).load(museum.museum_image)
                .placeholder(R.mipmap.ic_default_loading).resize(800, 800)
                .into(holder.ivMuseumImage);
        holder.tvMuseumPhone.setText(museum.museum_phone);
        holder.tvMuseumCount.setText(museum.museum_count);
        holder.tvMuseumName.setText(museum.museum_name);
        holder.tvMuseumCity.setText(museum.museum_city);
        holder.tvMuseumAddress.setText(museum.museum_address);
        holder.rlyMuseum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detail = new Intent(mContext, MuseumDetailActivity.class);
                // Only the museum's id is passed to the detail screen.
                detail.putExtra("museum_id", museum.id);
                mContext.startActivity(detail);
            }
        });
        // Padding is set in both branches because holders are recycled: a holder first used for
        // the last row must lose its bottom padding when rebound to another row. Example with 5
        // museums: position 4 gets dp2px(mContext, 16) on left, right and bottom, while positions
        // 0 to 3 get it only on left and right.
        if (position == mMuseums.size() - 1) {
            holder.llyMuseum.setPadding(DensityUtils.dp2px(mContext, 16), 0, DensityUtils.dp2px(mContext, 16), DensityUtils.dp2px(mContext, 16));
        } else {
            holder.llyMuseum.setPadding(DensityUtils.dp2px(mContext, 16), 0, DensityUtils.dp2px(mContext, 16), 0);
        }
    }

    @Override
    public int getItemCount() {
        return mMuseums.size();
    }

    public class MuseumViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rlyMuseum;
        public LinearLayout llyMuseum;
        public ImageView ivMuseumImage;
        public TextView tvMuseumPhone;
        public TextView tvMuseumCount;
        public TextView tvMuseumName;
        public TextView tvMuseumCity;
        public TextView tvMuseumAddress;

        public MuseumViewHolder(View itemView) {
            super(itemView);
            ivMuseumImage = (ImageView) itemView.findViewById(R.id.iv_museumImage);
            tvMuseumPhone = (TextView) itemView.findViewById(R.id.tv_museumPhone);
            tvMuseumCount = (TextView) itemView.findViewById(R.id.tv_museumCount);
            tvMuseumName = (TextView) itemView.findViewById(R.id.tv_museumName);
            tvMuseumCity = (TextView) itemView.findViewById(R.id.tv_museumCity);
            tvMuseumAddress = (TextView) itemView.findViewById(R.id.tv_museumAddress);
            rlyMuseum = (RelativeLayout) itemView.findViewById(R.id.rly_museum);
            llyMuseum = (LinearLayout) itemView.findViewById(R.id.lly_museum);
        }
    }
}
