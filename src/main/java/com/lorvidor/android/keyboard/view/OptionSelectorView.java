/*
 * Draws and hit-tests a ring pad built from up to four RoundMenu entries and an optional centre
 * button. The setters only store values and invalidate; onDraw recomputes all geometry from the
 * current size and padding on every frame. onTouchEvent maps each point to a target through
 * findTarget and keeps it in mPressedTarget so onDraw can wash the pressed area. It calls the
 * matching listener when the finger lifts on that same target. Drawing and hit testing share one
 * centre and the same radii, so they always agree.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A round direction pad: a ring cut into four quarters, one per added RoundMenu, around a centre
 * button with a text and a selected state.
 *
 * <p>The i-th added menu takes the quarter centred 90°·(i+1) clockwise from 3 o'clock, so the
 * first is at the bottom, then left, top and right. Each quarter shows its menu's icon turned to
 * point outward; the icon is taken as pointing to 3 o'clock.
 */
public class OptionSelectorView extends View {
    /**
     * Menus added beyond this count stay in the list but are never drawn or hit.
     */
    private static final int MAX_MENUS = 4;
    /**
     * These are negative so they never clash with a menu index of 0 to 3.
     */
    private static final int TARGET_NONE = -1;
    private static final int TARGET_CORE = -2;
    /**
     * Opacity of the wash over a pressed quarter or centre, low enough that its icon or text
     * stays readable.
     */
    private static final float PRESSED_WASH_ALPHA = 0.3f;

    /**
     * One quarter of the pad.
     */
    public static class RoundMenu {
        public Bitmap icon;
        public int primaryCode;
        public View.OnClickListener onClickListener;
    }

    private final List<RoundMenu> mRoundMenus = new ArrayList<>();
    private String mCoreText;
    /**
     * Stays 0 until setCoreMenu is called. The centre radius is then 0, so no centre is drawn and
     * the quarters meet at the middle as wedges.
     */
    private double mCoreRadiusFraction;
    private View.OnClickListener mCoreListener;
    private boolean mCoreMenuSelect;
    /**
     * Holds TARGET_NONE, TARGET_CORE or the index of the pressed quarter; onDraw reads it to draw
     * the wash.
     */
    private int mPressedTarget = TARGET_NONE;

    private int mMenuColor = Color.TRANSPARENT;
    private int mMenuPressedColor = Color.GRAY;
    private int mStrokeColor = Color.GRAY;
    private int mDividerColor = Color.GRAY;
    private int mCoreColor = Color.TRANSPARENT;
    private int mCoreSelectedColor = Color.GRAY;
    private int mCoreTextColor = Color.GRAY;
    private int mCoreSelectedTextColor = Color.WHITE;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mOuterRect = new RectF();
    private final RectF mInnerRect = new RectF();
    private final Path mSectorPath = new Path();
    private final Matrix mIconMatrix = new Matrix();

    public OptionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStyle(Paint.Style.STROKE);
        // Ring lines are one dp wide but at least 1 px; for example, density 3 gives 3 px.
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void addRoundMenu(RoundMenu roundMenu) {
        mRoundMenus.add(roundMenu);
        invalidate();
    }

    /**
     * @param radiusFraction the centre button's radius as a fraction of the pad's radius
     */
    public void setCoreMenu(String text, double radiusFraction, View.OnClickListener listener) {
        mCoreText = text;
        mCoreRadiusFraction = radiusFraction;
        mCoreListener = listener;
        invalidate();
    }

    public boolean isCoreMenuSelect() {
        return mCoreMenuSelect;
    }

    public void setCoreMenuSelect(boolean coreMenuSelect) {
        mCoreMenuSelect = coreMenuSelect;
        invalidate();
    }

    /**
     * @param menuColor             fill of a quarter
     * @param menuPressedColor      wash over a pressed quarter or centre
     * @param strokeColor           outer and inner rings, and the icons
     * @param dividerColor          lines between the quarters
     * @param coreColor             fill of the centre
     * @param coreSelectedColor     fill of the centre while selected
     * @param coreTextColor         centre text
     * @param coreSelectedTextColor centre text while selected
     */
    public void setAttrs(int menuColor, int menuPressedColor, int strokeColor, int dividerColor,
                         int coreColor, int coreSelectedColor, int coreTextColor, int coreSelectedTextColor) {
        mMenuColor = menuColor;
        mMenuPressedColor = menuPressedColor;
        mStrokeColor = strokeColor;
        mDividerColor = dividerColor;
        mCoreColor = coreColor;
        mCoreSelectedColor = coreSelectedColor;
        mCoreTextColor = coreTextColor;
        mCoreSelectedTextColor = coreSelectedTextColor;
        invalidate();
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float outerRadius() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke width is subtracted so the outer ring line, centred on this radius, stays
        // inside the view. The result is never negative.
        return Math.max(0f, Math.min(width, height) / 2f - mLinePaint.getStrokeWidth());
    }

    private float coreRadius() {
        // Example: an outer radius of 100 and a fraction of 0.4 give a centre radius of 40.
        return (float) (outerRadius() * mCoreRadiusFraction);
    }

    /**
     * Angle, clockwise from 3 o'clock, of the middle of the i-th quarter.
     */
    private static float menuCenterAngle(int index) {
        // Index 0 gives 90, the bottom, since y grows downward. Index 1 gives 180, index 2 gives
        // 270, and index 3 gives 360, which is 3 o'clock.
        return 90f * (index + 1);
    }

    private int findTarget(float x, float y) {
        float dx = x - centerX();
        float dy = y - centerY();
        double distance = Math.hypot(dx, dy);
        // The centre is a target only while a listener is set. Without one, a touch there falls
        // through to TARGET_NONE below.
        if (mCoreListener != null && distance <= coreRadius()) {
            return TARGET_CORE;
        }
        if (distance > outerRadius() || distance <= coreRadius()) {
            return TARGET_NONE;
        }
        // Screen y grows downward, so this angle runs clockwise from 3 o'clock.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        // Subtracting 45 makes each quarter start at 0, and adding 720 keeps the value positive,
        // since atan2 gives -180 to 180. Example: angle 0 (right) gives 675 % 360 = 315, so index
        // 3; angle 90 gives 45, so index 0.
        int index = (int) (((angle - 45 + 720) % 360) / 90);
        // A quarter with no menu added is not a target.
        return index < Math.min(mRoundMenus.size(), MAX_MENUS) ? index : TARGET_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedTarget = findTarget(event.getX(), event.getY());
                invalidate();
                // Returning false for a touch outside every target gives up the gesture, so the
                // later events of that gesture are not delivered here.
                return mPressedTarget != TARGET_NONE;
            case MotionEvent.ACTION_MOVE:
                // Moving off the pressed target drops the press for the rest of the gesture;
                // moving back does not restore it.
                if (mPressedTarget != TARGET_NONE && findTarget(event.getX(), event.getY()) != mPressedTarget) {
                    mPressedTarget = TARGET_NONE;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int target = mPressedTarget;
                mPressedTarget = TARGET_NONE;
                invalidate();
                // The click fires only when the finger lifts on the same target it went down on.
                if (target != TARGET_NONE && findTarget(event.getX(), event.getY()) == target) {
                    onTargetClick(target);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPressedTarget = TARGET_NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void onTargetClick(int target) {
        if (target == TARGET_CORE) {
            mCoreListener.onClick(this);
            return;
        }
        RoundMenu menu = mRoundMenus.get(target);
        if (menu.onClickListener != null) {
            menu.onClickListener.onClick(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = centerX();
        float cy = centerY();
        float outerRadius = outerRadius();
        float coreRadius = coreRadius();
        if (outerRadius <= 0) {
            return;
        }
        mOuterRect.set(cx - outerRadius, cy - outerRadius, cx + outerRadius, cy + outerRadius);
        // The wash keeps the pressed colour's hue but scales its alpha. For example, opaque
        // Color.GRAY at alpha 255 becomes 76.
        int pressedWash = ColorUtils.setAlphaComponent(mMenuPressedColor,
                (int) (Color.alpha(mMenuPressedColor) * PRESSED_WASH_ALPHA));

        // Quarters of the ring between the centre and the outer edge.
        mInnerRect.set(cx - coreRadius, cy - coreRadius, cx + coreRadius, cy + coreRadius);
        int menuCount = Math.min(mRoundMenus.size(), MAX_MENUS);
        for (int i = 0; i < menuCount; i++) {
            float startAngle = menuCenterAngle(i) - 45f;
            mSectorPath.reset();
            // The outer arc runs clockwise over 90°, the inner arc runs back the other way, and
            // close joins them into one ring segment. With a centre radius of 0 the inner arc
            // collapses to the centre and the segment becomes a wedge.
            mSectorPath.arcTo(mOuterRect, startAngle, 90f, true);
            mSectorPath.arcTo(mInnerRect, startAngle + 90f, -90f, false);
            mSectorPath.close();
            mFillPaint.setColor(mMenuColor);
            canvas.drawPath(mSectorPath, mFillPaint);
            if (mPressedTarget == i) {
                mFillPaint.setColor(pressedWash);
                canvas.drawPath(mSectorPath, mFillPaint);
            }
        }

        // Lines between the quarters.
        mLinePaint.setColor(mDividerColor);
        for (int i = 0; i < menuCount; i++) {
            // Each line runs along the start edge of a quarter, from the centre circle to the
            // outer ring. With fewer than four menus, the last quarter's far edge gets no line.
            double angle = Math.toRadians(menuCenterAngle(i) - 45f);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + cos * coreRadius, cy + sin * coreRadius,
                    cx + cos * outerRadius, cy + sin * outerRadius, mLinePaint);
        }

        // Icons, halfway across the ring and turned outward.
        float ringWidth = outerRadius - coreRadius;
        float iconRadius = coreRadius + ringWidth / 2f;
        float iconSize = ringWidth * 0.45f;
        // SRC_IN keeps each icon's shape but paints it in the stroke colour.
        mIconPaint.setColorFilter(new PorterDuffColorFilter(mStrokeColor, PorterDuff.Mode.SRC_IN));
        for (int i = 0; i < menuCount; i++) {
            Bitmap icon = mRoundMenus.get(i).icon;
            // A missing or empty bitmap is skipped, which also keeps the scale below from dividing
            // by zero.
            if (icon == null || icon.getWidth() == 0 || icon.getHeight() == 0) {
                continue;
            }
            float angle = menuCenterAngle(i);
            double radians = Math.toRadians(angle);
            float iconX = cx + (float) Math.cos(radians) * iconRadius;
            float iconY = cy + (float) Math.sin(radians) * iconRadius;
            // The icon's longer side is fitted to 45% of the ring width. For example, a ring width
            // of 100 and a 90x60 bitmap give a scale of 0.5.
            float scale = iconSize / Math.max(icon.getWidth(), icon.getHeight());
            mIconMatrix.reset();
            // Order matters: centre the bitmap on the origin, scale it, rotate it by the quarter's
            // angle so a rightward icon points outward, then move it to its spot on the middle of
            // the ring.
            mIconMatrix.postTranslate(-icon.getWidth() / 2f, -icon.getHeight() / 2f);
            mIconMatrix.postScale(scale, scale);
            mIconMatrix.postRotate(angle);
            mIconMatrix.postTranslate(iconX, iconY);
            canvas.drawBitmap(icon, mIconMatrix, mIconPaint);
        }

        // Outer ring.
        mLinePaint.setColor(mStrokeColor);
        canvas.drawCircle(cx, cy, outerRadius, mLinePaint);

        // Centre button.
        if (coreRadius > 0) {
            mFillPaint.setColor(mCoreMenuSelect ? mCoreSelectedColor : mCoreColor);
            canvas.drawCircle(cx, cy, coreRadius, mFillPaint);
            if (mPressedTarget == TARGET_CORE) {
                mFillPaint.setColor(pressedWash);
                canvas.drawCircle(cx, cy, coreRadius, mFillPaint);
            }
            mLinePaint.setColor(mStrokeColor);
            canvas.drawCircle(cx, cy, coreRadius, mLinePaint);
            if (mCoreText != null) {
                mTextPaint.setColor(mCoreMenuSelect ? mCoreSelectedTextColor : mCoreTextColor);
                // The text starts at 45% of the centre radius and shrinks to fit within 1.6 times
                // that radius. For example, radius 50 gives size 22.5 and a max width of 80, so
                // text measuring 100 is resized to 18.
                float textSize = coreRadius * 0.45f;
                mTextPaint.setTextSize(textSize);
                float maxWidth = coreRadius * 1.6f;
                float textWidth = mTextPaint.measureText(mCoreText);
                if (textWidth > maxWidth) {
                    mTextPaint.setTextSize(textSize * maxWidth / textWidth);
                }
                Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
                // Ascent is negative, so subtracting half of ascent plus descent shifts the
                // baseline until the glyphs are centred on cy.
                canvas.drawText(mCoreText, cx, cy - (metrics.ascent + metrics.descent) / 2f, mTextPaint);
            }
        }
    }
}
