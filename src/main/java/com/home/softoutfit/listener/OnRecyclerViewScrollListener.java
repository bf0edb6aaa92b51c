/*
 * Mirrors RecyclerView.OnScrollListener's two callbacks, so several listeners can share one
 * attached hook.
 */
package com.home.softoutfit.listener;

import android.support.v7.widget.RecyclerView;

/** Scroll callbacks fanned out by RecyclerViewScrollManager. */
public interface OnRecyclerViewScrollListener {
    /**
     * newState is one of RecyclerView's SCROLL_STATE_ constants.
     */
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
