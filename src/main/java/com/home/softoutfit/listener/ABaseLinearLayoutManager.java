/*
 * Linear layout manager that creates one RecyclerViewScrollManager on first use and routes
 * location-listener registration to it, in the same way as the grid variant.
 */
package com.home.softoutfit.listener;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** LinearLayoutManager that hands out a RecyclerViewScrollManager for scroll callbacks. */
public class ABaseLinearLayoutManager extends LinearLayoutManager {

    /**
     * Created on first use; every later call gets the same instance.
     */
    private RecyclerViewScrollManager mScrollManager;

    public ABaseLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Orientation and reverse layout are passed straight to LinearLayoutManager.
     */
    public ABaseLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * The manager holds one location listener, so each call replaces the last one. The
     * RecyclerView gets its scroll hook only once.
     */
    public void setOnRecyclerViewScrollLocationListener(RecyclerView recyclerView,
                                                        OnRecyclerViewScrollLocationListener listener) {
        getRecyclerViewScrollManager().setOnRecyclerViewScrollLocationListener(recyclerView, listener);
    }

    public RecyclerViewScrollManager getRecyclerViewScrollManager() {
        if (mScrollManager == null) mScrollManager = new RecyclerViewScrollManager();
        return mScrollManager;
    }
}
