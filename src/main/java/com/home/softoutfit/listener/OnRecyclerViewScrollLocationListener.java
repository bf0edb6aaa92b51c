package com.home.softoutfit.listener;

import android.support.v7.widget.RecyclerView;

/** Called when a RecyclerView's scrolling goes idle at its top or at its bottom. */
public interface OnRecyclerViewScrollLocationListener {
    void onTopWhenScrollIdle(RecyclerView recyclerView);

    void onBottomWhenScrollIdle(RecyclerView recyclerView);
}
