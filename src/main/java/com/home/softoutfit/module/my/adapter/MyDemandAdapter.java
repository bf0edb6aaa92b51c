/*
 * Shows the user's demand records as RecyclerView cards and lets each card open its detail screen
 * or be deleted. The adapter reads from the public list mMyDemands, which callers share with it.
 * onCreateViewHolder captures the Context that binding, click handling and the network call in
 * deleteDemand all use later, so each of these relies on RecyclerView having created a holder
 * first. Deleting takes a position, sends the demand id to the server through deleteDemand, then
 * drops the row locally and animates its removal without waiting for the reply.
 */
package com.home.softoutfit.module.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.home.softoutfit.R;
import com.home.softoutfit.model.MyDemand;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.module.my.DemandDetailActivity;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyDemandAdapter extends RecyclerView.Adapter<MyDemandAdapter.MyDemandViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder rather than the constructor, so it stays null
     * until the first holder is created.
     */
    private Context mContext;
    /**
     * Held by reference, so a caller that changes this list must also call a notify method or the
     * RecyclerView falls out of step with getItemCount.
     */
    public List<MyDemand> mMyDemands;


    public MyDemandAdapter(List<MyDemand> mMyDemands) {
        this.mMyDemands = mMyDemands;
    }

    @Override
    public MyDemandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overwritten on each creation; the value is the parent's context.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_demand, parent, false);
        return new MyDemandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyDemandViewHolder holder, int position) {
        // position comes from RecyclerView and lies within the size reported by getItemCount.
        final MyDemand myDemand = mMyDemands.get(position);

        // Shows the loading placeholder until the apartment image arrives; Picasso cancels any
        // earlier load into the same recycled ImageView.
        Picasso.with(mContext)
                .load(myDemand.apartment_img)
                .placeholder(R.mipmap.ic_default_loading)
                .into(holder.ivApartmentImage);
        holder.tvName.setText(myDemand.name);
        // Wraps the apartment text in parentheses, e.g. "A" is shown as "(A)".
        holder.tvApartment.setText("(" + myDemand.apartment + ")");
        holder.tvAddress.setText(myDemand.address);
        holder.tvArea.setText(myDemand.area);
        // Renders the unit as m with a superscript 2 through HTML, since a plain string cannot
        // carry a superscript.
        holder.tvAreaUnit.setText(Html.fromHtml("m<sup><font size=\"10\">2</font></sup>"));
        holder.tvStyle.setText(myDemand.stylename);
        holder.tvBudget.setText(myDemand.budget);
        // The listener captures this row's MyDemand, so each bind replaces a recycled holder's
        // listener with one for the current item.
        holder.rlyDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detail = new Intent(mContext, DemandDetailActivity.class);
                // Sends both ids under the keys "demand_id" and "order_id", the same keys
                // RobOrderAdapter uses for this screen.
                detail.putExtra("demand_id", myDemand.demand_id);
                detail.putExtra("order_id", myDemand.order_id);
                mContext.startActivity(detail);
            }
        });
    }

    /**
     * 从RecyclerView删除指定项
     */
    public void delete(int position) {
        // The id must be read before remove(position), which shifts later items down and would
        // hand the next row's id to the server.
        deleteDemand(mMyDemands.get(position).demand_id);
        // Removal shifts each later index down by one, e.g. deleting position 2 of five items
        // leaves four with the old position 3 now at 2.
        mMyDemands.remove(position);
        // Only this row animates out; the other rows keep their holders instead of all being
        // rebound.
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // Reads mMyDemands directly, so the count drops by one as soon as delete runs.
        return mMyDemands.size();
    }

    /**
     * Looks up every child view once per inflated row so binding does not repeat findViewById.
     */
    public class MyDemandViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivApartmentImage;
        public TextView tvName;
        public TextView tvApartment;
        public TextView tvAddress;
        public TextView tvArea;
        public TextView tvAreaUnit;
        public TextView tvStyle;
        public TextView tvBudget;

        public RelativeLayout rlyDetail;
        public FrameLayout flyOverlay;
        public CardView mCardView;

        public MyDemandViewHolder(View view) {
            super(view);
            ivApartmentImage = (ImageView) view.findViewById(R.id.iv_myDemand_apartmentImage);
            tvName = (TextView) view.findViewById(R.id.tv_myDemand_name);
            tvApartment = (TextView) view.findViewById(R.id.tv_myDemand_apartment);
            tvAddress = (TextView) view.findViewById(R.id.tv_myDemand_address);
            tvArea = (TextView) view.findViewById(R.id.tv_myDemand_area);
            tvStyle = (TextView) view.findViewById(R.id.tv_myDemand_style);
            tvBudget = (TextView) view.findViewById(R.id.tv_myDemand_budget);
            tvAreaUnit = (TextView) view.findViewById(R.id.tv_myDemand_areaUnit);

            rlyDetail = (RelativeLayout) view.findViewById(R.id.rly_myDemand_detail);
            flyOverlay = (FrameLayout) view.findViewById(R.id.fly_myDemand_overlay);

            mCardView = (CardView) view.findViewById(R.id.cardView_myDemand);
        }
    }

    /**
     * Posts the removal with the session cookie from PreferenceUtils. The row has already left the
     * list whatever the outcome; the reply is parsed into NonData, and a refusal or a failure is
     * shown in a toast.
     */
    private void deleteDemand(String id) {
        // Form fields sent with the POST; demandId carries the id read in delete before the row
        // was removed.
        AjaxParams params = new AjaxParams();
        params.put("mod", "1");
        params.put("act", "39");
        params.put("demandId", id);
        FinalHttp http = new FinalHttp();
        // Relies on mContext, which is set only after onCreateViewHolder has run at least once.
        http.addHeader("Cookie", PreferenceUtils.getCookie(mContext));
        http.post("https://api.example/index.php/api/main", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Gson gson = new Gson();
                // Gson throws JsonSyntaxException on malformed JSON and returns null for an empty
                // body, which the next line then dereferences.
                NonData nonData = gson.fromJson(s, NonData.class);
                // Status "1" counts as success and shows nothing; any other status, including a
                // missing one, shows the server's info text.
                if (!TextUtils.equals(nonData.status, "1")) {
                    ToastUtils.show(mContext, nonData.info);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Network or HTTP failures show a fixed message, since there is no parsed reply to
                // take text from.
                ToastUtils.show(mContext, "删除失败");
            }
        });
    }
}
