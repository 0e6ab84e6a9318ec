/*
 * Builds the tab row from a CommonNavigatorAdapter and keeps titles, indicator and scroll offset
 * in step with the pager. setAdapter creates the title views and the indicator. onLayout records
 * each title's bounds in mTitlePositions, and that same list object is handed to the indicator.
 * The page callbacks update mPosition and mPositionOffset. applyPosition then turns that state
 * into per-title fractions, the indicator's position and a scroll offset. Scrolling needs a layout
 * first, because the bounds list stays empty until onLayout runs.
 */
package com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles with an indicator laid over it, inside a horizontal scroll view. In adjust
 * mode the titles share the width equally; otherwise each takes its own width and the row
 * scrolls so that the current title's centre sits at the scroll pivot.
 */
public class CommonNavigator extends FrameLayout {
    /**
     * The outer scroller; only it moves when the row is longer than the view.
     */
    private final HorizontalScrollView mScrollView;
    /**
     * Stacks the title row and the indicator in one coordinate space, so the title bounds recorded
     * from the row also hold for the indicator.
     */
    private final FrameLayout mContent;
    private final LinearLayout mTitleContainer;
    private CommonNavigatorAdapter mAdapter;
    private IPagerIndicator mIndicator;
    /**
     * 0.5 keeps the current title centred; 0 would pin its centre to the left edge.
     */
    private float mScrollPivotX = 0.5f;
    private boolean mAdjustMode;
    /**
     * Last state reported by the pager; onPageSelected acts only while it is idle.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Page shown and fraction (0 to 1) scrolled towards the next page; both start at 0.
     */
    private int mPosition;
    private float mPositionOffset;
    /**
     * Bounds of each title, left to right, refilled on every layout and shared with the indicator.
     */
    private final List<Rect> mTitlePositions = new ArrayList<>();

    public CommonNavigator(Context context) {
        super(context);
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the content to at least the scroller's width, which lets the
        // weighted titles of adjust mode split the full width.
        mScrollView.setFillViewport(true);
        mContent = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContent.addView(mTitleContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mScrollView.addView(mContent, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mScrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Where the current title's centre is kept while scrolling, as a fraction of this view's
     * width.
     */
    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    /**
     * Titles already added get new layout params at once, so the mode can be switched before or
     * after setAdapter.
     */
    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            mTitleContainer.getChildAt(i).setLayoutParams(createTitleLayoutParams());
        }
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        mTitleContainer.removeAllViews();
        if (mIndicator != null) {
            // The old indicator is removed even when the new adapter is null, so no stale mark
            // stays on screen.
            mContent.removeView((View) mIndicator);
            mIndicator = null;
        }
        mTitlePositions.clear();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Each title must be a View, or this cast throws.
            View title = (View) mAdapter.getTitleView(getContext(), i);
            mTitleContainer.addView(title, createTitleLayoutParams());
        }
        // The indicator is added after the titles so it draws above them.
        mIndicator = mAdapter.getIndicator(getContext());
        if (mIndicator != null) {
            mContent.addView((View) mIndicator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Titles get their fractions right away; the scroll and the indicator's bounds wait for
        // the next layout.
        applyPosition();
    }

    private LinearLayout.LayoutParams createTitleLayoutParams() {
        if (mAdjustMode) {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mTitlePositions.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View title = mTitleContainer.getChildAt(i);
            // A title's coordinates are relative to the title row. The row fills mContent from its
            // origin, so they match the indicator's coordinates.
            mTitlePositions.add(new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom()));
        }
        if (mIndicator != null) {
            // The same list instance is passed each time. An indicator that keeps the reference
            // sees later refills without another call.
            mIndicator.onTitlePositionsChanged(mTitlePositions);
        }
        // Reapplying after layout moves the scroll to the stored page once real widths are known.
        applyPosition();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        applyPosition();
    }

    /**
     * While the pager scrolls, its scroll callbacks move the titles; a selection made while it
     * rests takes effect at once.
     */
    public void onPageSelected(int position) {
        // During a swipe the scroll callbacks already carry the position, and a jump here would
        // make the titles flicker. A selection made while idle, such as a programmatic
        // setCurrentItem, needs this path.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mPosition = position;
            mPositionOffset = 0f;
            applyPosition();
        }
    }

    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }

    private void applyPosition() {
        int count = mTitleContainer.getChildCount();
        // Only the current page and the next one get non-zero fractions. For example, position 2
        // at offset 0.3 gives title 2 a fraction of 0.7, title 3 a fraction of 0.3 and every other
        // title 0.
        for (int i = 0; i < count; i++) {
            float fraction = 0f;
            if (i == mPosition) {
                fraction = 1f - mPositionOffset;
            } else if (i == mPosition + 1) {
                fraction = mPositionOffset;
            }
            ((IPagerTitleView) mTitleContainer.getChildAt(i)).onSelectedFractionChanged(fraction);
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(mPosition, mPositionOffset);
        }
        // In adjust mode all titles fit the width, so there is nothing to scroll.
        if (!mAdjustMode && !mTitlePositions.isEmpty()) {
            int last = mTitlePositions.size() - 1;
            // Clamping to the last index makes next equal current on the final page, so the target
            // centre stops there.
            Rect current = mTitlePositions.get(Math.min(mPosition, last));
            Rect next = mTitlePositions.get(Math.min(mPosition + 1, last));
            float centerX = current.centerX() + (next.centerX() - current.centerX()) * mPositionOffset;
            // The scroll target puts the blended centre at the pivot. With centres 100 and 300,
            // offset 0.3, width 400 and pivot 0.5, the centre is 160 and the target is -40.
            // HorizontalScrollView clamps that target to 0.
            mScrollView.scrollTo((int) (centerX - mScrollView.getWidth() * mScrollPivotX), 0);
        }
    }
}
