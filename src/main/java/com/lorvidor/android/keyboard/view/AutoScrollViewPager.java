/*
 * Pages a ViewPager on a timer. startAutoScroll posts a self-reposting runnable on a main-thread
 * handler; each run calls scrollOnce, then schedules the next, until stopAutoScroll removes it.
 * With stop-on-touch enabled, dispatchTouchEvent pauses on finger down and restarts on lift.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that, once started, moves on to the next page every interval, going back to the
 * first page after the last. If set to, a touch pauses it until the finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final long DEFAULT_INTERVAL = 5000;

    private long mInterval = DEFAULT_INTERVAL;
    private boolean mStopScrollWhenTouch;
    private boolean mAutoScroll;
    /**
     * Set only when a touch stopped an active auto-scroll, so lifting the finger never restarts a
     * scroll that the caller had stopped.
     */
    private boolean mStoppedByTouch;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Reposted after every run, so it keeps going until removed. A new interval takes
            // effect from the next post.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Any pending run is removed first, so repeated starts never stack two timers.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, mInterval);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollRunnable);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        mStopScrollWhenTouch = stopScrollWhenTouch;
    }

    /**
     * Moves to the next page now, or back to the first from the last.
     */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            // Wrapping jumps without animation. With 3 pages and page 2 showing, next is 3, so
            // page 0 is set directly.
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mStopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
                mStoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mStoppedByTouch) {
                mStoppedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
