/*
 * Binds order rows into a RecyclerView and lets the user claim an order from its row. A row tap
 * opens DemandDetailActivity with the order's demand_id; the button posts a claim request with the
 * stored cookie and, when the server answers with status "1", removes that row. The list passed to
 * the constructor is kept by reference, so removals also show in the caller's list. mContext is
 * taken from the parent in onCreateViewHolder and then used for images, toasts, dialogs and
 * starting activities.
 */
package com.home.softoutfit.module.discovery;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.home.softoutfit.R;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.model.TaoOrder;
import com.home.softoutfit.module.my.DemandDetailActivity;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TaoOrderAdapter extends RecyclerView.Adapter<TaoOrderAdapter.TaoOrderViewHolder> {

    private List<TaoOrder> mTaoOrders;
    /**
     * Set when holders are created; binding and robOrder rely on it, which holds because a row is
     * only bound after a holder exists.
     */
    private Context mContext;

    public TaoOrderAdapter(List<TaoOrder> taoOrders) {
        mTaoOrders = taoOrders;
    }

    @Override
    public TaoOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tao_order, parent, false);
        return new TaoOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TaoOrderViewHolder holder, final int position) {
        // order is captured final so both click listeners act on the row bound here; rebinding the
        // holder replaces both listeners.
        final TaoOrder order = mTaoOrders.get(position);
        Picasso.with(mContext)
                .load(order.apartment_image)
                .placeholder(R.mipmap.ic_default_loading)
                .into(holder.ivApartmentImage);
        holder.tvName.setText(order.name);
        holder.tvApartmentType.setText(order.apartment_type);
        // The area unit is rendered from HTML as m with a superscript 2.
        holder.tvAreaUnit.setText(Html.fromHtml("m<sup><font size=\"10\">2</font></sup>"));
        holder.tvArea.setText(order.area);
        holder.tvAddress.setText(order.address);

        holder.btnRobOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogUtils.show(mContext, "抢单中...");
                // 使用当前位置，列表删除条目后绑定时的position会过期
                robOrder(order.demand_id, holder.getAdapterPosition());
            }
        });

        holder.rlyTaoOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent demandDetail = new Intent(mContext, DemandDetailActivity.class);
                demandDetail.putExtra("demand_id", order.demand_id);
                mContext.startActivity(demandDetail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTaoOrders.size();
    }


    /**
     * position is the adapter position read when the button was pressed; a new FinalHttp carrying
     * the cookie header is built for each claim.
     */
    private void robOrder(String demandId, final int position) {
        AjaxParams params = new AjaxParams();
        params.put("mod", "1");
        params.put("act", "43");
        params.put("demandId", demandId);
        FinalHttp http = new FinalHttp();
        http.addHeader("Cookie", PreferenceUtils.getCookie(mContext));
        http.post("https://api.shop.example/index.php/api/main", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                ProgressDialogUtils.dismiss();
                Gson gson = new Gson();
                NonData nonData = gson.fromJson(s, NonData.class);
                // Status "1" means the claim succeeded; otherwise the server's info text is shown
                // and the row stays.
                if (TextUtils.equals(nonData.status, "1")) {
                    ToastUtils.show(mContext, "抢单成功");
                    // The range check skips removal when the position is NO_POSITION (-1) or the
                    // list has shrunk below it while the request ran, for example after a refresh
                    // cleared it.
                    if (position >= 0 && position < mTaoOrders.size()) {
                        mTaoOrders.remove(position);
                        notifyItemRemoved(position);
                    }
                } else {
                    ToastUtils.show(mContext, nonData.info);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // The progress dialog is closed on both outcomes so it never stays up after a
                // request ends.
                ProgressDialogUtils.dismiss();
                super.onFailure(t, errorNo, strMsg);
                ToastUtils.show(mContext, "抢单失败");
            }
        });
    }

    /**
     * Holds view references found once per inflated row, so binding does no further lookups.
     */
    public class TaoOrderViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivApartmentImage;
        public TextView tvName;
        public TextView tvApartmentType;
        public TextView tvArea;
        public TextView tvAddress;
        public Button btnRobOrder;
        public TextView tvAreaUnit;
        public RelativeLayout rlyTaoOrder;

        public TaoOrderViewHolder(View view) {
            super(view);
            ivApartmentImage = (ImageView) view.findViewById(R.id.iv_taoOrder_apartmentImage);
            tvName = (TextView) view.findViewById(R.id.tv_taoOrder_name);
            tvApartmentType = (TextView) view.findViewById(R.id.tv_taoOrder_apartmentType);
            tvArea = (TextView) view.findViewById(R.id.tv_taoOrder_area);
            tvAddress = (TextView) view.findViewById(R.id.tv_taoOrder_address);
            btnRobOrder = (Button) view.findViewById(R.id.btn_taoOrder_robOrder);
            tvAreaUnit = (TextView) view.findViewById(R.id.tv_taoOrder_areaUnit);
            rlyTaoOrder = (RelativeLayout) view.findViewById(R.id.rly_taoOrder);
        }
    }
}
