/*
 * Shows a list of image resources, one per row, each titled with a fixed style name chosen by its
 * position, and opens StrategyActivity when an image is tapped. The caller supplies drawable
 * resource ids; the adapter keeps that list reference and reads it on every bind, while
 * onCreateViewHolder caches the parent's context for the click handler.
 */
package com.home.softoutfit.module.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.softoutfit.R;
import com.home.softoutfit.module.home.StrategyActivity;

import java.util.List;

public class LookStrategyAdapter extends RecyclerView.Adapter<LookStrategyAdapter.StrategyViewHolder> {

    private List<Integer> mIds;
    private Context mContext;

    public LookStrategyAdapter(List<Integer> ids) {
        this.mIds = ids;
    }

    @Override
    public StrategyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cached here because the click handler needs a Context and the constructor receives none;
        // RecyclerView creates a holder before binding it, so this is set before any click can
        // happen.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_strategy, parent, false);
        return new StrategyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StrategyViewHolder holder, int position) {
        int id = mIds.get(position);
        // Each list entry is used directly as a drawable resource id.
        holder.ivStrategy.setImageResource(id);
        holder.ivStrategy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detail = new Intent(mContext, StrategyActivity.class);
                // The extra is read from the title text at click time, so it carries whatever name
                // the switch below set for this row.
                detail.putExtra("strategy_name", holder.tvName.getText().toString());
                mContext.startActivity(detail);
            }
        });
        // Titles are tied to positions 0 to 5, so the order of the ids list must match this order
        // of names.
        switch (position) {
            case 0:
                holder.tvName.setText("中式复古风");
                break;
            case 1:
                holder.tvName.setText("欧式格局");
                break;
            case 2:
                holder.tvName.setText("美式乡村");
                break;
            case 3:
                holder.tvName.setText("法式风情");
                break;
            case 4:
                holder.tvName.setText("后现代");
                break;
            case 5:
                holder.tvName.setText("现代风格");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mIds.size();
    }

    public class StrategyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivStrategy;
        public TextView tvName;

        public StrategyViewHolder(View view) {
            super(view);
            ivStrategy = (ImageView) view.findViewById(R.id.iv_strategy);
            tvName = (TextView) view.findViewById(R.id.tv_strategy_name);
        }
    }
}
