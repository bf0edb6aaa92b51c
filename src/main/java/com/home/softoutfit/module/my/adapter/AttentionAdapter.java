/*
 * Binds a list of followed designers to RecyclerView rows, showing a portrait, name, description
 * and two badges, and opens the designer's detail screen when a row is tapped. The Context used to
 * load images and start the activity is taken from the parent in onCreateViewHolder. Binding
 * therefore relies on a holder having been created first, which RecyclerView does before any bind.
 */
package com.home.softoutfit.module.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.softoutfit.R;
import com.home.softoutfit.model.Attention;
import com.home.softoutfit.module.designer.DesignerInfoActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.AttentionViewHolder> {

    /**
     * The constructor keeps the caller's list object itself, and getItemCount and binding read it
     * directly, so changes to it must be followed by a notify call on this adapter.
     */
    private List<Attention> mAttentions;
    private Context mContext;

    public AttentionAdapter(List<Attention> attentions) {
        mAttentions = attentions;
    }

    @Override
    public AttentionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_attention, parent, false);
        return new AttentionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttentionViewHolder holder, int position) {
        final Attention attention = mAttentions.get(position);
        // The placeholder portrait shows until Picasso has loaded the image.
        Picasso.with(mContext)
                .load(attention.portrait)
                .placeholder(R.mipmap.ic_default_portrait)
                .into(holder.ivPortrait);

        holder.tvName.setText(attention.name);
        holder.tvDesc.setText(attention.description);

        // A new listener is set on every bind so that a recycled row opens the designer it now
        // shows, not the one it was first bound to.
        holder.rlyDesigner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent designer = new Intent(mContext, DesignerInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("designer_id", attention.Id);
                // The sex extra is always "0" here, whatever the followed designer is.
                bundle.putString("designer_sex", "0");
                designer.putExtras(bundle);
                mContext.startActivity(designer);

            }
        });

        // Only the exact string "0" hides a badge; any other value, including null, shows it. The
        // same rule applies to the VIP badge below.
        if (TextUtils.equals("0", attention.isSecurity)) {
            holder.ivSecurity.setVisibility(View.GONE);
        } else {
            holder.ivSecurity.setVisibility(View.VISIBLE);
        }

        if (TextUtils.equals("0", attention.isVIP)) {
            holder.ivVip.setVisibility(View.GONE);
        } else {
            holder.ivVip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mAttentions.size();
    }

    public class AttentionViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView ivPortrait;
        public RelativeLayout rlyDesigner;
        public TextView tvName;
        public TextView tvDesc;
        public ImageView ivSecurity;
        public ImageView ivVip;

        /**
         * Views are found once per holder so that binding does not search the layout again.
         */
        public AttentionViewHolder(View view) {
            super(view);

            ivPortrait = (CircleImageView) view.findViewById(R.id.iv_attention_portrait);
            tvName = (TextView) view.findViewById(R.id.tv_attention_name);
            tvDesc = (TextView) view.findViewById(R.id.tv_attention_desc);
            rlyDesigner = (RelativeLayout) view.findViewById(R.id.rly_attention_designer);
            ivSecurity = (ImageView) view.findViewById(R.id.iv_attention_security);
            ivVip = (ImageView) view.findViewById(R.id.iv_attention_vip);
        }
    }
}
