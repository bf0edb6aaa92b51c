/*
 * Binds Plan records to cards with image, price, counts, names, an optional label, an edit
 * checkbox and a booking button, and routes taps to the plan detail, login or booking screens. The
 * static mEditable flag decides for every instance whether checkboxes show, and each checkbox
 * writes its state back into the Plan's isChecked field and asks the hosting MyCollectActivity's
 * plan fragment to refresh its delete button. Tapping a card records its position; a later call to
 * notifyItemAtPosition increments that plan's click count and redraws only that row.
 */
package com.home.softoutfit.module.home.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.softoutfit.R;
import com.home.softoutfit.model.Plan;
import com.home.softoutfit.model.PlanDetail;
import com.home.softoutfit.module.LoginActivity;
import com.home.softoutfit.module.home.BookingBalanceActivity;
import com.home.softoutfit.module.home.MealPlanFragment;
import com.home.softoutfit.module.home.PlanDetailActivity;
import com.home.softoutfit.module.my.MyCollectActivity;
import com.home.softoutfit.util.PreferenceUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {

    private List<Plan> mPlans;
    private Context mContext;
    /**
     * Static, so it is shared by all PlanAdapter instances; after changing it the caller must
     * rebind rows for checkboxes to appear or hide.
     */
    public static boolean mEditable = false;
    /**
     * Position of the last tapped card, or -1 while none has been tapped; read by
     * notifyItemAtPosition.
     */
    private int mClicked = -1;
    /**
     * Compared with MealPlanFragment.TYPE_MEAL_PLAN on each bind to decide whether the label image
     * shows.
     */
    private int mCurrType;

    /**
     * The context is given up front because dialogs and intents use it; checkbox toggling casts it
     * to MyCollectActivity, so that path needs that activity as context.
     */
    public PlanAdapter(Context context, List<Plan> plans, int currType) {
        this.mContext = context;
        this.mPlans = plans;
        this.mCurrType = currType;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_meal_plan, viewGroup, false);
        return new PlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder planViewHolder, final int position) {
        final Plan plan = mPlans.get(position);
        // Both branches set visibility because recycled holders keep their previous state;
        // INVISIBLE keeps the label's space in the layout, unlike GONE.
        if (mCurrType == MealPlanFragment.TYPE_MEAL_PLAN)
            planViewHolder.ivLabel.setVisibility(View.VISIBLE);
        else
            planViewHolder.ivLabel.setVisibility(View.INVISIBLE);
        Picasso.with(mContext).load(plan.plan_image).resize(800, 800)
                .placeholder(R.mipmap.ic_default_loading).into(planViewHolder.ivPlanImage);
        // Prefixes the price with the U+FFE5 fullwidth currency sign; total_price is concatenated
        // as is.
        planViewHolder.tvTotalPrice.setText("\uFFE5" + plan.total_price);
        planViewHolder.tvCommentNum.setText(plan.comment_num);
        // click_num is a String here, since notifyItemAtPosition parses it with Integer.parseInt
        // and stores it back as text.
        planViewHolder.tvClickNum.setText(plan.click_num);
        planViewHolder.tvPlanName.setText(plan.plan_name);
        planViewHolder.tvApartment.setText(plan.apartment);
        planViewHolder.tvStyleName.setText(plan.style_name);
        planViewHolder.llyPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent planDetail = new Intent(mContext, PlanDetailActivity.class);
                planDetail.putExtra("plan_id", plan.plan_id);
                planDetail.putExtra("booking_price", plan.booking_price);
                mContext.startActivity(planDetail);
                // Remembered so notifyItemAtPosition can bump this row's click count later; it is
                // the position from this holder's latest bind.
                mClicked = position;
            }
        });
        // Drop the recycled holder's listener so setChecked below doesn't update the previously bound plan
        planViewHolder.cbEdit.setOnCheckedChangeListener(null);
        // When editable, the checked state is restored from plan.isChecked on each bind, so the
        // model rather than the recycled view holds the truth; when not editable the box is
        // removed from layout with GONE and its checked state is left as it was.
        if (mEditable) {
            planViewHolder.cbEdit.setVisibility(View.VISIBLE);
            if (plan.isChecked)
                planViewHolder.cbEdit.setChecked(true);
            else
                planViewHolder.cbEdit.setChecked(false);
        } else
            planViewHolder.cbEdit.setVisibility(View.GONE);
        // Attached only after setChecked above, so restoring the state during bind does not fire
        // this listener.
        planViewHolder.cbEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the box into the model, then tells MyCollectActivity's plan fragment to
                // update its delete button; the cast means toggling only works while the adapter's
                // context is that activity.
                if (isChecked)
                    plan.isChecked = true;
                else
                    plan.isChecked = false;
                ((MyCollectActivity)mContext).mPlanFragment.setBtnDelStatus();
            }
        });
        planViewHolder.btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking needs a logged-in user; otherwise a dialog offers to open LoginActivity,
                // and either button dismisses it.
                if (!PreferenceUtils.isLogin(mContext)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("提示");
                    builder.setMessage("请先登录!");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent login = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(login);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // Builds a PlanDetail from the list row's own fields, mapping size to area and
                    // the plan's id, name and image to the parent_ fields, then passes it with the
                    // booking price to BookingBalanceActivity.
                    PlanDetail planDetail = new PlanDetail();
                    planDetail.parent_plan_name = plan.plan_name;
                    planDetail.apartment_name = plan.apartment;
                    planDetail.style_name = plan.style_name;
                    planDetail.area = plan.size;
                    planDetail.parent_plan_id = plan.plan_id;
                    planDetail.total_price = plan.total_price;
                    planDetail.parent_plan_image = plan.plan_image;
                    Intent booking = new Intent(mContext, BookingBalanceActivity.class);
                    booking.putExtra("plan_detail", planDetail);
                    booking.putExtra("type_order", 2);
                    booking.putExtra("booking_price", plan.booking_price);
                    mContext.startActivity(booking);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPlans.size();
    }

    /**
     * Does nothing until a card has been tapped. Otherwise it parses click_num, adds one and
     * stores it back as a String, so "41" becomes "42", then rebinds only that row. mClicked is
     * not reset, so each further call adds one again, and a non-numeric click_num makes
     * Integer.parseInt throw NumberFormatException.
     */
    public void notifyItemAtPosition() {
        if (mClicked != -1) {
            Plan plan = mPlans.get(mClicked);
            plan.click_num = (Integer.parseInt(plan.click_num) + 1) + "";
            notifyItemChanged(mClicked);
        }
    }

    /**
     * Looks up each child view once per holder, so binds only set data and listeners on the cached
     * references.
     */
    public class PlanViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llyPlan;
        public ImageView ivLabel;
        public ImageView ivPlanImage;
        public TextView tvTotalPrice;
        public TextView tvCommentNum;
        public TextView tvClickNum;
        public TextView tvPlanName;
        public TextView tvApartment;
        public TextView tvStyleName;
        public CheckBox cbEdit;
        public Button btnBooking;

        public PlanViewHolder(View view) {
            super(view);
            llyPlan = (LinearLayout) view.findViewById(R.id.lly_plan);
            ivPlanImage = (ImageView) view.findViewById(R.id.iv_planImage);
            tvTotalPrice = (TextView) view.findViewById(R.id.tv_plan_totalPrice);
            tvCommentNum = (TextView) view.findViewById(R.id.tv_plan_commentNum);
            tvClickNum = (TextView) view.findViewById(R.id.tv_plan_clickNum);
            tvPlanName = (TextView) view.findViewById(R.id.tv_planName);
            tvApartment = (TextView) view.findViewById(R.id.tv_plan_apartment);
            tvStyleName = (TextView) view.findViewById(R.id.tv_plan_styleName);
            ivLabel = (ImageView) view.findViewById(R.id.iv_planLabel);
            cbEdit = (CheckBox) view.findViewById(R.id.cb_mealPlan_edit);
            btnBooking = (Button) view.findViewById(R.id.btn_mealPlan_booking);
        }
    }
}
