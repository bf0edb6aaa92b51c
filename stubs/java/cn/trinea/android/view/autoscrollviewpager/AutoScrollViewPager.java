/*
 * Stand-in for Trinea's AutoScrollViewPager: a small working replacement written for this
 * project. While started it moves on to the next page every interval, wrapping to page 0; a touch
 * holds it until the finger lifts. In SLIDE_BORDER_MODE_CYCLE a swipe past the last page goes to
 * the first, and past the first to the last.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class AutoScrollViewPager extends ViewPager {

    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    public static final long DEFAULT_INTERVAL = 1500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = DEFAULT_INTERVAL;
    private int mSlideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean mStarted;
    private float mDownX;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            int count = getPageCount();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        mStarted = true;
        schedule();
    }

    public void stopAutoScroll() {
        mStarted = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    /**
     * This stub treats any value other than SLIDE_BORDER_MODE_CYCLE as NONE. The library also has
     * SLIDE_BORDER_MODE_TO_PARENT, which passes border swipes to the parent view.
     */
    public void setSlideBorderMode(int slideBorderMode) {
        mSlideBorderMode = slideBorderMode;
    }

    private void schedule() {
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, mInterval);
    }

    private int getPageCount() {
        PagerAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Every touch pauses scrolling in this stub. The library pauses on touch only while
        // setStopScrollWhenTouch is true, which is its default.
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mHandler.removeCallbacks(mScrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int count = getPageCount();
            int current = getCurrentItem();
            float dx = ev.getX() - mDownX;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            boolean handled = super.dispatchTouchEvent(ev);
            if (action == MotionEvent.ACTION_UP && mSlideBorderMode == SLIDE_BORDER_MODE_CYCLE && count > 1) {
                if (current == count - 1 && -dx > slop) {
                    setCurrentItem(0, false);
                } else if (current == 0 && dx > slop) {
                    setCurrentItem(count - 1, false);
                }
            }
            if (mStarted) {
                schedule();
            }
            return handled;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStarted) {
            schedule();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
