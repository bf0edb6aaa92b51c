/*
 * Shows a list of orders in a RecyclerView, opens the demand detail screen on tap and later
 * applies a returned status to the tapped row. A click records the holder's current adapter
 * position in mClicked. notifyItemAtPosition then uses that index to remove the order when status
 * is "4" or to replace its status text. That call must come after a click and before any list
 * change that moves the recorded row.
 */
package com.home.softoutfit.module.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.softoutfit.R;
import com.home.softoutfit.model.Order;
import com.home.softoutfit.module.my.DemandDetailActivity;
import com.home.softoutfit.util.DateFormatUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RobOrderAdapter extends RecyclerView.Adapter<RobOrderAdapter.OrderViewHolder> {

    private Context mContext;
    private List<Order> mOrders;
    /**
     * Index of the last tapped row; -1 until the first click.
     */
    private int mClicked = -1;

    public RobOrderAdapter(List<Order> orders) {
        mOrders = orders;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, final int position) {
        final Order order = mOrders.get(position);

        // Decoded at 56 by 56 pixels, with a placeholder shown while loading.
        Picasso.with(mContext)
                .load(order.apartment_image)
                .placeholder(R.mipmap.ic_default_loading)
                .resize(56, 56)
                .into(holder.ivApartmentImage);
        holder.tvName.setText(order.name);

        // Scales publish_time by 1000 as text by appending three zeros, e.g. "1500000000" becomes
        // "1500000000000", before formatting.
        String date = DateFormatUtils.formatDateTime(order.publish_time + "000");
        holder.tvPublishTime.setText(date);

        holder.tvPublishName.setText(order.publish_name);
        // Shows the server's status text; notifyItemAtPosition may overwrite it in memory for the
        // tapped order.
        holder.tvStatus.setText(order.status_text);

        holder.rlyDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detail = new Intent(mContext, DemandDetailActivity.class);
                detail.putExtra("demand_id", order.demand_id);
                // Uses the same extra keys as MyDemandAdapter for the same detail screen.
                detail.putExtra("order_id", order.order_id);
                mContext.startActivity(detail);
                // the bound position goes stale once earlier items are removed
                mClicked = holder.getAdapterPosition();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    /**
     * Precondition: a row must have been clicked. If mClicked is still -1 or past the end of the
     * list, get throws IndexOutOfBoundsException before any branch runs.
     */
    public void notifyItemAtPosition(String status) {
        Order order = mOrders.get(mClicked);
        // Status "4" removes the row and shifts later indices down. mClicked keeps its value, so a
        // second call acts on whichever order now holds that index.
        if (TextUtils.equals(status, "4")) {
            mOrders.remove(mClicked);
            notifyItemRemoved(mClicked);
        } else {
            // A null status throws NullPointerException here, as a Java switch on a null String
            // does. Statuses other than "1" to "3" keep the old text but still refresh the row.
            switch (status) {
                case "1":
                    order.status_text = "确定需求";
                    break;
                case "2":
                    order.status_text = "上门量房";
                    break;
                case "3":
                    order.status_text = "方案设计";
                    break;
            }
            // Rebinds only the clicked row so the new status_text appears.
            notifyItemChanged(mClicked);
        }
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivApartmentImage;
        public TextView tvName;
        public TextView tvPublishTime;
        public TextView tvPublishName;
        public TextView tvStatus;

        public RelativeLayout rlyDetail;

        public OrderViewHolder(View view) {
            super(view);
            ivApartmentImage = (ImageView) view.findViewById(R.id.iv_order_apartmentImage);
            tvName = (TextView) view.findViewById(R.id.tv_order_name);
            tvPublishTime = (TextView) view.findViewById(R.id.tv_order_publishTime);
            tvPublishName = (TextView) view.findViewById(R.id.tv_order_publishName);
            tvStatus = (TextView) view.findViewById(R.id.tv_order_status);

            rlyDetail = (RelativeLayout) view.findViewById(R.id.rly_order_detail);
        }
    }
}
