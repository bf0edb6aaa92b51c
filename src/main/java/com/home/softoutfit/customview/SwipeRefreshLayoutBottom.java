/*
 * Takes over vertical drags from its list child once the child cannot scroll down and the finger
 * has moved up past the touch slop. On release it turns refreshing on and calls the listener.
 * While mRefreshing is true, canLoad is false and no drag can trigger again, so the caller must
 * call setRefreshing(false) when loading ends. The spinner is this layout's own child, and the
 * list is the first other child.
 */
package com.home.softoutfit.customview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Load-more container for one list child (a RecyclerView or a ListView). When the child cannot
 * scroll further down and the user drags upwards beyond the touch slop and releases, a spinner
 * shows at the bottom and OnLoadMoreListener.onLoadMore() is called; setRefreshing(false) hides
 * the spinner again. The spinner is a plain ProgressBar, not SwipeRefreshLayout's circle.
 */
public class SwipeRefreshLayoutBottom extends FrameLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final ProgressBar mProgress;
    /**
     * Device distance in pixels a finger must move before it counts as a drag.
     */
    private final int mTouchSlop;
    private OnLoadMoreListener mListener;
    /**
     * True from the trigger until setRefreshing(false); it blocks further loads.
     */
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        // Added in the constructor, so children inflated from XML come after the spinner.
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) {
            // The list child is added after the spinner, so the spinner is moved on top of it.
            mProgress.bringToFront();
            mProgress.setVisibility(VISIBLE);
        } else {
            mProgress.setVisibility(GONE);
        }
    }

    /**
     * Only the first colour is used. An empty call changes nothing.
     */
    public void setColorSchemeColors(int... colors) {
        Drawable d = mProgress.getIndeterminateDrawable();
        if (d != null && colors.length > 0) {
            d.setColorFilter(colors[0], PorterDuff.Mode.SRC_IN);
        }
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            // With children [spinner, list], this returns the list.
            if (getChildAt(i) != mProgress) return getChildAt(i);
        }
        return null;
    }

    private boolean canLoad() {
        View target = getTarget();
        // All four must hold. Direction 1 asks about content below, and a missing target counts as
        // already at the bottom.
        return isEnabled() && !mRefreshing && mListener != null
                && (target == null || !ViewCompat.canScrollVertically(target, 1));
    }

    // An outer SwipeRefreshLayout asks its child (this view) whether the list can still scroll up.
    @Override
    public boolean canScrollVertically(int direction) {
        View target = getTarget();
        // An outer layout then sees the list's own scroll position rather than this frame's.
        return target != null ? ViewCompat.canScrollVertically(target, direction) : super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // mInitialY - y grows as the finger moves up. With slop 16, a press at 500 moved
                // to 480 gives 20 > 16, and the drag starts.
                if (!mBeingDragged && canLoad() && mInitialY - ev.getY() > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child, which gets ACTION_CANCEL,
        // and sends it to onTouchEvent.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                // Claiming DOWN keeps the rest of the gesture here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && canLoad() && mInitialY - ev.getY() > mTouchSlop) {
                    mBeingDragged = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // canLoad is checked again on release, so a listener removed or a refresh started
                // meanwhile means no call.
                if (mBeingDragged && canLoad()) {
                    mBeingDragged = false;
                    setRefreshing(true);
                    // The spinner is shown before the listener runs.
                    mListener.onLoadMore();
                }
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                return true;
        }
        return true;
    }
}
