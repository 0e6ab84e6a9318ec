// Stand-in for SmartRefreshLayout: holds one content view (its first child). A pull down while the
// content is at its top shows the header and, released past the header's height, calls the
// OnRefreshListener; a pull up while the content is at its end shows the footer and, released past
// the footer's height, calls the OnLoadMoreListener. finishRefresh / finishLoadMore slide them away.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Moves one content child, a header above it and a footer below it by translationY as a finger
 * drags, and turns a release past the header or footer height into a refresh or load-more call
 * that holds until finishRefresh or finishLoadMore slides everything back. A pull starts here only
 * through touch interception, while the library also takes pulls through nested scrolling.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    /** The content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    /** The farthest pull, in header (or footer) heights. */
    private static final float MAX_PULL = 2.5f;
    private static final int SLIDE_DURATION = 250;

    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;

    private final int mTouchSlop;
    private View mContent;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnableHeaderTranslationContent = true;
    private int mState = STATE_NONE;
    /** Positive while the header shows, negative while the footer shows. */
    private int mOffset;
    private float mTouchDownY;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Only the first child is taken, as content; the library also picks up a header or
            // footer placed among the XML children, while here any further children are neither
            // measured nor laid out.
            mContent = getChildAt(0);
        }
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        addView(header.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter.getView());
        }
        mFooter = footer;
        addView(footer.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /**
     * Whether the content moves down with the header (true) or the header slides over it.
     */
    @Override
    public RefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        mEnableHeaderTranslationContent = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == STATE_REFRESHING) {
            mState = STATE_NONE;
            mHeader.onFinish(this);
            // The library waits for the delay that the header's onFinish returns before it closes;
            // this stub slides back at once, since onFinish here returns nothing.
            slideTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == STATE_LOADING) {
            mState = STATE_NONE;
            mFooter.onFinish(this);
            slideTo(0);
        }
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mContent != null) {
            measureChildWithMargins(mContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            width = mContent.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = mContent.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mHeader != null) {
            measureChild(mHeader.getView(), widthMeasureSpec, unspecified);
        }
        if (mFooter != null) {
            measureChild(mFooter.getView(), widthMeasureSpec, unspecified);
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * The header sits just above the top and the footer just below the bottom; pulling moves them
     * in with translationY.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        if (mContent != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            int contentLeft = left + lp.leftMargin;
            int contentTop = top + lp.topMargin;
            mContent.layout(contentLeft, contentTop,
                    contentLeft + mContent.getMeasuredWidth(), contentTop + mContent.getMeasuredHeight());
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (mFooter != null) {
            View footer = mFooter.getView();
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY() - mTouchDownY);
            default:
                return isPulling();
        }
    }

    /**
     * Reached when the content does not take the gesture, or once onInterceptTouchEvent has taken
     * it for a pull.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startPull(ev.getY() - mTouchDownY)) {
                    int pull = Math.round((ev.getY() - mTouchDownY) * DRAG_RATE);
                    if (mState == STATE_PULL_DOWN) {
                        // The library damps the pull along a curve toward its limit, but here the
                        // pull follows the finger at DRAG_RATE in a straight line and stops hard
                        // at MAX_PULL heights.
                        moveTo(Math.max(0, Math.min(pull, Math.round(headerHeight() * MAX_PULL))));
                    } else {
                        moveTo(Math.min(0, Math.max(pull, -Math.round(footerHeight() * MAX_PULL))));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private boolean isPulling() {
        return mState == STATE_PULL_DOWN || mState == STATE_PULL_UP;
    }

    /**
     * Starts a pull once the finger has moved past the touch slop towards an edge the content
     * cannot scroll to. Returns whether a pull is going on.
     */
    private boolean startPull(float dy) {
        if (mState != STATE_NONE) {
            return isPulling();
        }
        if (dy > mTouchSlop && mEnableRefresh && mHeader != null
                && mContent != null && !mContent.canScrollVertically(-1)) {
            mState = STATE_PULL_DOWN;
            mTouchDownY += mTouchSlop;
        } else if (dy < -mTouchSlop && mEnableLoadMore && mFooter != null
                && mContent != null && !mContent.canScrollVertically(1)) {
            mState = STATE_PULL_UP;
            mTouchDownY -= mTouchSlop;
        } else {
            return false;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        return true;
    }

    private void release() {
        if (mState == STATE_PULL_DOWN) {
            if (mOffset >= headerHeight()) {
                mState = STATE_REFRESHING;
                slideTo(headerHeight());
                mHeader.onStartAnimator(this);
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(this);
                }
            } else {
                mState = STATE_NONE;
                slideTo(0);
            }
        } else if (mState == STATE_PULL_UP) {
            if (-mOffset >= footerHeight()) {
                mState = STATE_LOADING;
                slideTo(-footerHeight());
                mFooter.onStartAnimator(this);
                if (mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.onLoadMore(this);
                }
            } else {
                mState = STATE_NONE;
                slideTo(0);
            }
        }
    }

    private int headerHeight() {
        return mHeader == null ? 0 : mHeader.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return mFooter == null ? 0 : mFooter.getView().getMeasuredHeight();
    }

    private void slideTo(int offset) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setDuration(SLIDE_DURATION);
        mAnimator.addUpdateListener(animation -> moveTo((int) animation.getAnimatedValue()));
        mAnimator.start();
    }

    private void moveTo(int offset) {
        mOffset = offset;
        if (mContent != null) {
            mContent.setTranslationY(offset > 0 && !mEnableHeaderTranslationContent ? 0 : offset);
        }
        if (mHeader != null && offset >= 0) {
            mHeader.getView().setTranslationY(offset);
            mHeader.onMoving(headerHeight() == 0 ? 0 : (float) offset / headerHeight());
        }
        if (mFooter != null && offset <= 0) {
            mFooter.getView().setTranslationY(offset);
            mFooter.onMoving(footerHeight() == 0 ? 0 : (float) -offset / footerHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
