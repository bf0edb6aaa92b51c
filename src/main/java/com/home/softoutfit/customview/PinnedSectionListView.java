/*
 * A private scroll listener recomputes the pinned section on every onScroll. It walks back from
 * the first visible row to the nearest pinned row, measures and lays out a detached view for it,
 * and works out the push-up offset; dispatchDraw then paints that view after the children. A data
 * change or a new adapter resets the cached position, so the view is rebuilt on the next scroll.
 */
package com.home.softoutfit.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose current section row (a row whose view type the adapter reports as pinned)
 * stays stuck at the top while scrolling. The stuck row is a copy of the section's view drawn
 * over the list in dispatchDraw; the next section row pushes it up. A listener set through
 * setOnScrollListener still gets every scroll event.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Only adapters that implement this get a stuck row; with any other adapter nothing is drawn.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener mClientListener;
    private View mShadowView;
    /**
     * -1 means nothing is drawn. The view itself may be kept, so it can be reused as the
     * convertView.
     */
    private int mShadowPosition = -1;
    /**
     * View type of mShadowView; the view is handed back to getView only for a row of the same
     * type.
     */
    private int mShadowType = -1;
    /**
     * Zero or negative: the number of pixels the copy is moved up by the next section row.
     */
    private int mTranslateY;

    private final OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mClientListener != null) mClientListener.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mClientListener != null) {
                mClientListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedSection(firstVisibleItem, visibleItemCount);
        }
    };

    // The section rows may change position with the data, so the copy is rebuilt on the next scroll.
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mShadowPosition = -1;
        }

        @Override
        public void onInvalidated() {
            mShadowPosition = -1;
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The internal listener is the only one ListView ever holds, because the override below
        // just stores the client's listener.
        super.setOnScrollListener(mScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mClientListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        // The observer moves from the old adapter to the new one, so changes in the old data no
        // longer reset the pin.
        if (old != null) old.unregisterDataSetObserver(mDataObserver);
        if (adapter != null) adapter.registerDataSetObserver(mDataObserver);
        // The cached view belonged to the old adapter, so it is dropped before the swap.
        mShadowView = null;
        mShadowPosition = -1;
        mShadowType = -1;
        super.setAdapter(adapter);
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedSection(int first, int visibleCount) {
        ListAdapter a = getAdapter();
        // Rows at or past getCount(), such as footers, cannot be asked for a view type.
        if (!(a instanceof PinnedSectionListAdapter) || visibleCount == 0 || first >= a.getCount()) {
            clearShadow();
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) a;
        int section = first;
        while (section >= 0 && !isPinned(adapter, section)) section--;
        if (section < 0) {
            clearShadow();
            return;
        }
        // The view is rebuilt only when the section changes or none exists. The old view is
        // offered as convertView only when its type matches.
        if (section != mShadowPosition || mShadowView == null) {
            int type = adapter.getItemViewType(section);
            View view = adapter.getView(section, type == mShadowType ? mShadowView : null, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // A fixed height in the layout params is measured exactly; otherwise the view takes
            // its natural height. The width is always the list's inner width.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            // Laid out at the origin because the view is never in the hierarchy; dispatchDraw
            // moves the canvas into place.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            mShadowView = view;
            mShadowPosition = section;
            mShadowType = type;
        }
        // The next visible section row pushes the stuck copy up.
        mTranslateY = 0;
        // Example: padding 0, copy height 40, next section top at 25 gives mTranslateY -15, so the
        // copy slides 15 px up.
        int shadowBottom = getPaddingTop() + mShadowView.getHeight();
        // Child i is row first + i, because ListView numbers its children from the first visible
        // row. Only the first pinned row below the top is checked.
        for (int i = 1; i < visibleCount && first + i < a.getCount(); i++) {
            if (isPinned(adapter, first + i)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < shadowBottom) {
                    mTranslateY = next.getTop() - shadowBottom;
                }
                break;
            }
        }
        invalidate();
    }

    private void clearShadow() {
        // The view is kept so a later section of the same type can reuse it; invalidation happens
        // only if something was drawn.
        if (mShadowPosition != -1) {
            mShadowPosition = -1;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowView != null && mShadowPosition != -1) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
            // Clipping keeps the copy within its own measured bounds.
            canvas.clipRect(0, 0, mShadowView.getWidth(), mShadowView.getHeight());
            mShadowView.draw(canvas);
            canvas.restore();
        }
    }
}
