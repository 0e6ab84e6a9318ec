// Stand-in for Flexbox's FlexboxLayoutManager: a RecyclerView.LayoutManager that lays the items
// left to right in rows, starting a new row when an item does not fit (FlexWrap.WRAP). In each row
// the space left over goes to the items by their flex grow, and with AlignItems.STRETCH every item
// is as tall as the row's tallest. All items are laid out at once and the rows scroll vertically.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    /**
     * These start as no wrapping and items at the line start, while the Flexbox library's layout
     * manager starts with FlexWrap.WRAP and AlignItems.STRETCH, so callers here must set both.
     */
    private int mFlexWrap = FlexWrap.NOWRAP;
    private int mAlignItems = AlignItems.FLEX_START;
    /** How far the rows are scrolled up. */
    private int mScrollOffset;
    /** Height of all rows together, padding included. */
    private int mContentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    /**
     * Rows are the only direction this stand-in lays out (FlexDirection.ROW).
     */
    public void setFlexDirection(int flexDirection) {
    }

    public void setFlexWrap(int flexWrap) {
        if (mFlexWrap != flexWrap) {
            mFlexWrap = flexWrap;
            requestLayout();
        }
    }

    public void setAlignItems(int alignItems) {
        if (mAlignItems != alignItems) {
            mAlignItems = alignItems;
            requestLayout();
        }
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> line = new ArrayList<>();
        int lineWidth = 0;
        // Every item is bound, attached and laid out, even far off screen, while the Flexbox
        // library's layout manager lays out and keeps only the items near the visible area and
        // recycles the rest.
        for (int i = 0; i < itemCount; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int childWidth = outerWidth(child);
            if (mFlexWrap == FlexWrap.WRAP && !line.isEmpty() && lineWidth + childWidth > width) {
                top += layoutLine(line, width - lineWidth, top);
                line.clear();
                lineWidth = 0;
            }
            line.add(child);
            lineWidth += childWidth;
        }
        if (!line.isEmpty()) {
            top += layoutLine(line, width - lineWidth, top);
        }
        mContentHeight = top + getPaddingBottom();
        // Keeps the scroll inside the new content, e.g. after items were removed.
        int scroll = Math.max(0, Math.min(mScrollOffset, mContentHeight - getHeight()));
        offsetChildrenVertical(-scroll);
        mScrollOffset = scroll;
    }

    /**
     * Lays one row at top: spreads the free space by flex grow, stretches the items when asked and
     * places them left to right. Returns the row's height.
     */
    private int layoutLine(List<View> line, int freeSpace, int top) {
        float totalGrow = 0;
        for (View child : line) {
            totalGrow += ((LayoutParams) child.getLayoutParams()).getFlexGrow();
        }
        int lineHeight = 0;
        for (View child : line) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (freeSpace > 0 && totalGrow > 0 && lp.getFlexGrow() > 0) {
                // The last growing item takes what rounding left over, so the row ends flush.
                int extra = Math.round(freeSpace * lp.getFlexGrow() / totalGrow);
                totalGrow -= lp.getFlexGrow();
                if (totalGrow <= 0) {
                    extra = freeSpace;
                }
                freeSpace -= extra;
                measureExactly(child, child.getMeasuredWidth() + extra, child.getMeasuredHeight());
            }
            lineHeight = Math.max(lineHeight, outerHeight(child));
        }
        int left = getPaddingLeft();
        for (View child : line) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (mAlignItems == AlignItems.STRETCH && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT
                    && outerHeight(child) < lineHeight) {
                measureExactly(child, child.getMeasuredWidth(),
                        child.getMeasuredHeight() + lineHeight - outerHeight(child));
            }
            int right = left + outerWidth(child);
            layoutDecoratedWithMargins(child, left, top, right, top + outerHeight(child));
            left = right;
        }
        return lineHeight;
    }

    private void measureExactly(View child, int width, int height) {
        child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    /** Width with decorations and margins. */
    private int outerWidth(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    /** Height with decorations and margins. */
    private int outerHeight(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxScroll = Math.max(0, mContentHeight - getHeight());
        int scroll = Math.max(0, Math.min(mScrollOffset + dy, maxScroll));
        int consumed = scroll - mScrollOffset;
        offsetChildrenVertical(-consumed);
        mScrollOffset = scroll;
        return consumed;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return Math.min(getHeight(), mContentHeight);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mContentHeight;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    /**
     * An item's layout params with its flex grow: its share of the space left over in its row.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        private float mFlexGrow;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public float getFlexGrow() {
            return mFlexGrow;
        }

        public void setFlexGrow(float flexGrow) {
            mFlexGrow = flexGrow;
        }
    }
}
