/*
 * Grid layout manager that creates one RecyclerViewScrollManager on first use and routes
 * location-listener registration to it.
 */
package com.home.softoutfit.listener;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/** GridLayoutManager that hands out a RecyclerViewScrollManager for scroll callbacks. */
public class ABaseGridLayoutManager extends GridLayoutManager {

    /**
     * Created on first use; every later call gets the same instance.
     */
    private RecyclerViewScrollManager mScrollManager;

    public ABaseGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * The manager holds one location listener, so each call replaces the last one. The
     * RecyclerView gets its scroll hook only once.
     */
    public void setOnRecyclerViewScrollListener(RecyclerView recyclerView,
                                                OnRecyclerViewScrollLocationListener listener) {
        getRecyclerViewScrollManager().setOnRecyclerViewScrollLocationListener(recyclerView, listener);
    }

    public RecyclerViewScrollManager getRecyclerViewScrollManager() {
        if (mScrollManager == null) mScrollManager = new RecyclerViewScrollManager();
        return mScrollManager;
    }
}
