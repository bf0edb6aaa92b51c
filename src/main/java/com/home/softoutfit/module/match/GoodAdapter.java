/*
 * Binds a list of Good items into RecyclerView cards showing image, name and comment count, and
 * opens GoodDetailActivity with the item's goods_id when the image is tapped. A static mEditable
 * flag shared by all instances decides whether each card's checkbox is visible. Ticking a checkbox
 * writes isChecked back onto the Good itself, then calls setBtnDelStatus on the fragment held by
 * the hosting MyCollectActivity. The adapter keeps the caller's list rather than a copy, so the
 * owner mutates that list and calls notifyDataSetChanged.
 */
package com.home.softoutfit.module.match;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.softoutfit.R;
import com.home.softoutfit.model.Good;
import com.home.softoutfit.module.my.MyCollectActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GoodAdapter extends RecyclerView.Adapter<GoodAdapter.GoodViewHolder> {


    /**
     * Static, so one value applies to every GoodAdapter at once. It is read only when a row is
     * bound, so after changing it the owner must rebind (for example with notifyDataSetChanged)
     * for checkboxes to appear or hide.
     */
    public static boolean mEditable = false;

    private Context mContext;
    private List<Good> mGoods;

    public GoodAdapter(List<Good> goods) {
        mGoods = goods;
    }


    @Override
    public GoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here because binding needs a Context for Picasso, startActivity and the
        // MyCollectActivity cast. RecyclerView creates a holder before it binds one, so this is
        // set by then.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
            .list_item_good, parent, false);
        return new GoodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GoodViewHolder holder, int position) {
        final Good good = mGoods.get(position);
        Picasso.with(mContext).load(good.goods_image).placeholder(R.mipmap.ic_default_loading)
                .into(holder.ivGoodImage);

        holder.ivGoodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goodDetail = new Intent(mContext, GoodDetailActivity.class);
                goodDetail.putExtra(GoodDetailActivity.GOOD_ID, good.goods_id);
                mContext.startActivity(goodDetail);
            }
        });
        holder.tvGoodName.setText(good.goods_name);
        holder.tvCommentNum.setText(good.comment_num);

        // Detach the listener of a recycled holder so setChecked does not change the previous item
        holder.cbEdit.setOnCheckedChangeListener(null);
        // Selection lives on the Good, not on the view, so a recycled checkbox shows the right
        // state for whichever item it now holds.
        if (mEditable) {
            holder.cbEdit.setVisibility(View.VISIBLE);
            if (good.isChecked) {
                holder.cbEdit.setChecked(true);
            } else {
                holder.cbEdit.setChecked(false);
            }

        } else {
            holder.cbEdit.setVisibility(View.GONE);
        }

        // Requires the adapter's context to be a MyCollectActivity, since the listener casts it on
        // every change.
        holder.cbEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    good.isChecked = true;
                } else {
                    good.isChecked = false;
                }

                ((MyCollectActivity) mContext).mGoodFragment.setBtnDelStatus();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGoods.size();
    }

    public class GoodViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivGoodImage;
        public TextView tvGoodName;
        public TextView tvCommentNum;
        public CheckBox cbEdit;

        public GoodViewHolder(View view) {
            super(view);
            ivGoodImage = (ImageView) view.findViewById(R.id.iv_goodImage);
            tvGoodName = (TextView) view.findViewById(R.id.tv_goodName);
            tvCommentNum = (TextView) view.findViewById(R.id.tv_good_commentNum);
            cbEdit = (CheckBox) view.findViewById(R.id.cb_good_edit);
        }
    }
}
