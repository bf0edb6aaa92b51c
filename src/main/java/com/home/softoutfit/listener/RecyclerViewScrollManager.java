/*
 * attach adds one hook per RecyclerView and keeps a list of added listeners beside it. Each event
 * goes through that list in the order the listeners were added. On idle, the hook asks whether the
 * view can still scroll up or down and tells the single location listener.
 */
package com.home.softoutfit.listener;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Attaches one RecyclerView.OnScrollListener per RecyclerView and fans its events out to the
 * added listeners; when scrolling goes idle at the top or the bottom it also tells the location
 * listener.
 */
public class RecyclerViewScrollManager {

    /**
     * Weak keys: an entry is dropped once its RecyclerView is no longer reachable elsewhere.
     */
    private final Map<RecyclerView, List<OnRecyclerViewScrollListener>> mListeners = new WeakHashMap<>();
    /**
     * One listener for every attached view; the last one set wins.
     */
    private OnRecyclerViewScrollLocationListener mLocationListener;

    public void setOnRecyclerViewScrollLocationListener(RecyclerView recyclerView,
                                                        OnRecyclerViewScrollLocationListener listener) {
        mLocationListener = listener;
        // The hook is installed even when no scroll listener has been added yet.
        attach(recyclerView);
    }

    public void addScrollListener(RecyclerView recyclerView, OnRecyclerViewScrollListener listener) {
        attach(recyclerView).add(listener);
    }

    private List<OnRecyclerViewScrollListener> attach(RecyclerView recyclerView) {
        List<OnRecyclerViewScrollListener> listeners = mListeners.get(recyclerView);
        // Only the first call for a view adds an OnScrollListener; later calls reuse the list, so
        // callbacks are not doubled.
        if (listeners == null) {
            final List<OnRecyclerViewScrollListener> added = new ArrayList<>();
            listeners = added;
            mListeners.put(recyclerView, added);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    for (OnRecyclerViewScrollListener l : added) l.onScrollStateChanged(rv, newState);
                    // Only on idle. A list whose content fits can scroll neither way, so both top
                    // and bottom fire, top first.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && mLocationListener != null) {
                        // -1 asks whether the view can still scroll toward its top.
                        if (!ViewCompat.canScrollVertically(rv, -1)) mLocationListener.onTopWhenScrollIdle(rv);
                        if (!ViewCompat.canScrollVertically(rv, 1)) mLocationListener.onBottomWhenScrollIdle(rv);
                    }
                }

                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    for (OnRecyclerViewScrollListener l : added) l.onScrolled(rv, dx, dy);
                }
            });
        }
        return listeners;
    }
}
