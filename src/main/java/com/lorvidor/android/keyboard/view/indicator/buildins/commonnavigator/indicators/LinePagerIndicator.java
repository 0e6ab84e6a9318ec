/*
 * Draws a line under the tab row from two inputs that the navigator pushes: the title bounds and
 * the pager's position. Each input only stores its value and invalidates. onDraw then interpolates
 * between the line under the current title and the line under the next title. The colour is
 * blended the same way, from the colour list picked by page index.
 */
package com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A rounded line along the bottom, under the current title. Its left edge follows the pager
 * through the start interpolator and its right edge through the end interpolator, so the line
 * stretches while it travels. With several colours, page i uses colour i (cycling).
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /**
     * Mode in which the line has the set width, centred under the title. In any other mode the
     * line spans the whole title.
     */
    public static final int MODE_EXACTLY = 2;

    /**
     * Mode, height and width all start at 0, so the line has no height and is invisible until
     * setLineHeight is called.
     */
    private int mMode;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    /**
     * Both edges move linearly by default, so the line keeps its length while it travels.
     */
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    /**
     * With no colours set, the paint keeps its default colour, which is opaque black.
     */
    private List<Integer> mColors = new ArrayList<>();
    /**
     * Holds the navigator's own list after the first callback, not a copy.
     */
    private List<Rect> mTitlePositions = new ArrayList<>();
    private int mPosition;
    private float mPositionOffset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        invalidate();
    }

    /**
     * Neither interpolator setter invalidates, so a change shows on the next redraw.
     */
    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator;
    }

    public void setColors(Integer... colors) {
        // The list is backed by the array passed in.
        mColors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onTitlePositionsChanged(List<Rect> titlePositions) {
        mTitlePositions = titlePositions;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the navigator's first layout there are no bounds to draw under.
        if (mTitlePositions.isEmpty()) {
            return;
        }
        int last = mTitlePositions.size() - 1;
        // Clamping to the last index makes the line rest on the last title instead of reading past
        // the list.
        Rect current = mTitlePositions.get(Math.min(mPosition, last));
        Rect next = mTitlePositions.get(Math.min(mPosition + 1, last));
        float currentLeft = lineLeft(current);
        float currentRight = lineRight(current);
        // Each edge moves from the current line to the next by its own interpolated fraction. For
        // example, an accelerating start with a decelerating end makes the right edge lead, so the
        // line stretches mid-swipe and contracts as it arrives.
        float left = currentLeft + (lineLeft(next) - currentLeft)
                * mStartInterpolator.getInterpolation(mPositionOffset);
        float right = currentRight + (lineRight(next) - currentRight)
                * mEndInterpolator.getInterpolation(mPositionOffset);
        // The line sits on the bottom edge and grows upward by mLineHeight.
        mLineRect.set(left, getHeight() - mLineHeight, right, getHeight());
        if (!mColors.isEmpty()) {
            // Colour indices wrap around the list. With three colours, position 4 uses colour 1
            // and blends towards colour 2 as the offset grows.
            int currentColor = mColors.get(mPosition % mColors.size());
            int nextColor = mColors.get((mPosition + 1) % mColors.size());
            mPaint.setColor(ColorUtils.blendARGB(currentColor, nextColor, mPositionOffset));
        }
        // The radius applies to both axes, so a radius of half the line height gives fully round
        // ends.
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    private float lineLeft(Rect title) {
        // In MODE_EXACTLY a title spanning 100 to 300 has its centre at 200, so a line width of 40
        // gives edges at 180 and 220. Other modes use the title's own edges.
        return mMode == MODE_EXACTLY ? title.exactCenterX() - mLineWidth / 2 : title.left;
    }

    private float lineRight(Rect title) {
        return mMode == MODE_EXACTLY ? title.exactCenterX() + mLineWidth / 2 : title.right;
    }
}
