/*
 * Draws an accent pill as two overlapping round rectangles whose reach is set by mSpread. A title
 * fades in over the outer half of the spread, and in the done state a white check is traced by
 * mCheckProgress. expand builds an AnimatorSet that first runs mSpread from its current value to
 * 0, then either runs it back to 1 or runs the check from 0 to 1. When the set ends, it calls the
 * listener for the kind it was started as. The shown title is mButtonTitle, copied from
 * mCenterShapeTitle only by setCenterShapeTitleToButton, so the caller decides when a new title
 * appears.
 */
package com.lorvidor.android.keyboard.view.animbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * The setup guide's step button: a pill in the theme's accent colour with a title, drawn as two
 * shapes, a left and a right one, that meet in the middle.
 *
 * <p>expand(true) (EXPAND_STATUS) draws the two shapes together into a circle, hiding the title,
 * then separates them again to show the title now set on the button, and tells the listener
 * onButtonAnimationFinished(). expand(false) (DONE_STATUS) draws them together into a circle in
 * which a check mark is then traced, and tells the listener onButtonAnimationDone().
 */
public class SeparateShapesView extends View {
    /**
     * Each phase of expand lasts this long, so either animation takes 600 ms in all.
     */
    private static final long MOVE_DURATION = 300;
    private static final long CHECK_DURATION = 300;
    private static final float TITLE_SIZE_SP = 16f;
    /**
     * Used when the parent does not fix the size; resolveSize keeps them within an AT_MOST limit.
     */
    private static final float DEFAULT_HEIGHT_DP = 48f;
    private static final float DEFAULT_WIDTH_DP = 260f;
    /**
     * How much darker the button shows while pressed.
     */
    private static final float PRESSED_DARKEN = 0.15f;

    public interface OnButtonAnimationListener {
        /**
         * The expand animation has ended with the button at full width.
         */
        void onButtonAnimationFinished();

        /**
         * The done animation has ended with the check mark shown.
         */
        void onButtonAnimationDone();
    }

    private OnButtonAnimationListener mListener;
    /**
     * The title set by setCenterShapeTitle, shown once setCenterShapeTitleToButton is called.
     */
    private String mCenterShapeTitle = "";
    private String mButtonTitle = "";
    /**
     * Null until the first expand, so no check mark is drawn before then.
     */
    private ViewStatus mStatus;
    /**
     * 1 when the shapes stand apart at full width, 0 when they have met in a circle.
     */
    private float mSpread = 1f;
    /**
     * How much of the check mark is traced, 0 to 1.
     */
    private float mCheckProgress;
    /**
     * The running AnimatorSet, nulled by its own end listener.
     */
    private Animator mAnimator;

    private final int mShapeColor;
    private final float mTitleSize;
    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCheckPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mCheckPath = new Path();
    private final Path mCheckSegment = new Path();

    public SeparateShapesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = Color.GRAY;
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorAccent, value, true)) {
            color = value.data;
        }
        mShapeColor = color;
        mShapePaint.setStyle(Paint.Style.FILL);
        // Title size in px from 16 sp, so it follows the user's font scale.
        mTitleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZE_SP,
                getResources().getDisplayMetrics());
        mTitlePaint.setColor(Color.WHITE);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mCheckPaint.setColor(Color.WHITE);
        mCheckPaint.setStyle(Paint.Style.STROKE);
        mCheckPaint.setStrokeCap(Paint.Cap.ROUND);
        mCheckPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnButtonAnimationListener(OnButtonAnimationListener listener) {
        mListener = listener;
    }

    public String getCenterShapeTitle() {
        return mCenterShapeTitle;
    }

    public void setCenterShapeTitle(String title) {
        mCenterShapeTitle = title;
    }

    /**
     * Shows the title last set by setCenterShapeTitle.
     */
    public void setCenterShapeTitleToButton() {
        mButtonTitle = mCenterShapeTitle;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mTitlePaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * @param isExpand true for the expand animation, false for the done animation
     */
    public void expand(boolean isExpand) {
        if (mAnimator != null) {
            // Listeners are removed before cancel because cancelling ends the old set. Its end
            // listener would otherwise report to mListener and null mAnimator.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mStatus = isExpand ? ViewStatus.EXPAND_STATUS : ViewStatus.DONE_STATUS;
        mCheckProgress = 0f;

        // Starting from the current spread lets a restarted animation continue from where the
        // shapes are, rather than jump.
        ValueAnimator together = ValueAnimator.ofFloat(mSpread, 0f);
        together.setDuration(MOVE_DURATION);
        together.addUpdateListener(animation -> {
            mSpread = (float) animation.getAnimatedValue();
            invalidate();
        });
        ValueAnimator after;
        if (mStatus == ViewStatus.EXPAND_STATUS) {
            after = ValueAnimator.ofFloat(0f, 1f);
            after.setDuration(MOVE_DURATION);
            after.addUpdateListener(animation -> {
                mSpread = (float) animation.getAnimatedValue();
                invalidate();
            });
        } else {
            // In the done state the shapes stay joined as a circle while this traces the check.
            after = ValueAnimator.ofFloat(0f, 1f);
            after.setDuration(CHECK_DURATION);
            after.addUpdateListener(animation -> {
                mCheckProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        // Captured for the end listener so it reports the kind this set was started for.
        final ViewStatus status = mStatus;
        AnimatorSet set = new AnimatorSet();
        // AnimatorSet hands its interpolator to both child animators, so each phase eases in and
        // out on its own.
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playSequentially(together, after);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (mListener == null) {
                    return;
                }
                if (status == ViewStatus.EXPAND_STATUS) {
                    mListener.onButtonAnimationFinished();
                } else {
                    mListener.onButtonAnimationDone();
                }
            }
        });
        mAnimator = set;
        set.start();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on press state changes so onDraw's isPressed() darkening shows and clears.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f;
        // At least the radius, so a view taller than it is wide still draws a circle.
        float fullHalfWidth = Math.max(radius, width / 2f);
        // Interpolates each shape's reach from the radius (a circle) at spread 0 to the full half
        // width at 1. With 780 × 144 px and no padding, the radius is 72 and fullHalfWidth is 390,
        // so spread 0.5 gives 231.
        float halfWidth = radius + (fullHalfWidth - radius) * mSpread;

        // The pressed fill is the accent blended 15% towards black.
        mShapePaint.setColor(isPressed() ? ColorUtils.blendARGB(mShapeColor, Color.BLACK, PRESSED_DARKEN) : mShapeColor);
        // The left shape reaches from the left end to the middle, the right one from the middle
        // to the right end; each overlaps the middle by one radius so they join without a seam.
        mRect.set(cx - halfWidth, cy - radius, cx + radius, cy + radius);
        canvas.drawRoundRect(mRect, radius, radius, mShapePaint);
        mRect.set(cx - radius, cy - radius, cx + halfWidth, cy + radius);
        canvas.drawRoundRect(mRect, radius, radius, mShapePaint);

        // The title shows on the outer half of the spread.
        float titleAlpha = Math.max(0f, mSpread * 2f - 1f);
        if (titleAlpha > 0 && mButtonTitle != null && !mButtonTitle.isEmpty()) {
            // The size is reset on every draw because a long title may have shrunk it last time.
            mTitlePaint.setTextSize(mTitleSize);
            // The room is the full width less half a radius at each end: 2 × (390 − 36) = 708 px
            // in the example above. A wider title is scaled down by the ratio, so an 800 px title
            // drops to 708/800 of 16 sp.
            float available = 2f * (fullHalfWidth - radius / 2f);
            float titleWidth = mTitlePaint.measureText(mButtonTitle);
            if (titleWidth > available) {
                mTitlePaint.setTextSize(mTitleSize * available / titleWidth);
            }
            // Spread 0.75 gives titleAlpha 0.5, which gives alpha 127.
            mTitlePaint.setAlpha((int) (255 * titleAlpha));
            Paint.FontMetrics metrics = mTitlePaint.getFontMetrics();
            // The baseline is shifted by half of ascent plus descent so the text's middle sits at
            // the centre.
            canvas.drawText(mButtonTitle, cx, cy - (metrics.ascent + metrics.descent) / 2f, mTitlePaint);
        }

        // The check is drawn only in the done state, and only once tracing has begun.
        if (mStatus == ViewStatus.DONE_STATUS && mCheckProgress > 0) {
            // Stroke and points scale with the radius, so the check fits the circle at any size.
            mCheckPaint.setStrokeWidth(radius * 0.15f);
            mCheckPath.reset();
            mCheckPath.moveTo(cx - radius * 0.45f, cy);
            mCheckPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            mCheckPath.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            PathMeasure measure = new PathMeasure(mCheckPath, false);
            mCheckSegment.reset();
            // Keeps the first fraction of the path's length, so at progress 0.5 about half of the
            // two strokes show. With startWithMoveTo true, the segment begins with a move to its
            // start.
            measure.getSegment(0, measure.getLength() * mCheckProgress, mCheckSegment, true);
            canvas.drawPath(mCheckSegment, mCheckPaint);
        }
    }
}
