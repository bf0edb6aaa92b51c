/*
 * Lists plan orders in a RecyclerView and opens the booking balance screen for the tapped order.
 * Each row shows the plan image, order number, name and creation time. The pay_time field decides
 * both the row's status label and the pay_status value sent to the next screen, so the two match.
 * The Context used for image loading and for launching is captured when holders are created.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.softoutfit.R;
import com.home.softoutfit.model.PayOrder;
import com.home.softoutfit.module.home.BookingBalanceActivity;
import com.home.softoutfit.util.DateFormatUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PayOrderAdapter extends RecyclerView.Adapter<PayOrderAdapter.PayOrderViewHolder> {

    private Context mContext;
    private List<PayOrder> mOrders;
    private int mType;

    public PayOrderAdapter(List<PayOrder> orders, int type) {
        mOrders = orders;
        mType = type;
    }

    @Override
    public PayOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_pay_order, parent, false);
        return new PayOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PayOrderViewHolder holder, int position) {
        final PayOrder order = mOrders.get(position);
        Picasso.with(mContext)
                .load(order.plan_image)
                .into(holder.ivPlanImage);
        holder.tvOrderNo.setText(order.order_no);
        holder.tvName.setText(order.plan_name);

        // Appends three zeros to the stored value, scaling it by 1000 as text, e.g. "1500000000"
        // becomes "1500000000000", before formatting.
        String date = DateFormatUtils.formatDateTime(order.createOrder_time + "000");
        holder.tvCreateDate.setText(date);

        // A pay_time of exactly "0" gets the unpaid label; any other value, including null, gets
        // the paid label.
        if (TextUtils.equals(order.pay_time, "0")) {
            holder.tvBooking.setText("未支付(点击支付)");
        } else {
            holder.tvBooking.setText("已预约缴费成功(点击查看详情)");
        }

        // Captures this row's order, so a recycled holder's listener is replaced on every bind.
        holder.llyPayOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BookingBalanceActivity.class);
                intent.putExtra("order_id", order.id);
                // The value 3 is passed unchanged for every order from this list.
                intent.putExtra("type_order", 3);
                // Repeats the label test so pay_status is 5 when pay_time is "0" and 4 for any
                // other value.
                if (TextUtils.equals(order.pay_time, "0")) {
                    intent.putExtra("pay_status", 5);
                } else {
                    intent.putExtra("pay_status", 4);
                }
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reflects the list given to the constructor, held by reference, so callers that change it
        // must notify the adapter.
        return mOrders.size();
    }

    /**
     * llyPayOrder is the tap target for the whole row; the other views only display fields.
     */
    public class PayOrderViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivPlanImage;
        public TextView tvName;
        public TextView tvCreateDate;
        public TextView tvBooking;
        public TextView tvOrderNo;

        public LinearLayout llyPayOrder;

        public PayOrderViewHolder(View view) {
            super(view);
            ivPlanImage = (ImageView) view.findViewById(R.id.iv_myPayOrder_planImage);
            tvName = (TextView) view.findViewById(R.id.tv_myPayOrder_name);
            tvCreateDate = (TextView) view.findViewById(R.id.tv_myPayOrder_createOrderDate);
            tvBooking = (TextView) view.findViewById(R.id.tv_myPayOrder_booking);
            tvOrderNo = (TextView) view.findViewById(R.id.tv_myPayOrder_orderNo);

            llyPayOrder = (LinearLayout) view.findViewById(R.id.lly_myPayOrder);
        }
    }
}
