/*
 * Draws a smiley sized from the smaller padded side and animates it with one ValueAnimator. Its
 * 0–1 value, kept in mProgress, turns the mouth arc a full circle and sets the eyes' alpha.
 * start() always stops any running animation first, and stop() cancels it and resets to the
 * resting face. Attach and detach resume and pause the current animator. Each animator update only
 * stores the value and invalidates; onDraw derives every shape from mProgress.
 */
package com.lorvidor.android.keyboard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * A loading mark drawn as a smiley: two eyes and a smiling mouth. While loading, the mouth
 * spins once round the face per turn, and the eyes fade while it is away from the smile. Drawn
 * in the theme's accent colour.
 */
public class SmileyLoadingView extends View {
    /**
     * One full turn of the mouth. With the accelerate-decelerate interpolator, each turn starts
     * and ends slowly.
     */
    private static final long TURN_DURATION = 1200;
    /**
     * Size used when the parent does not fix it; resolveSize keeps it within an AT_MOST limit.
     */
    private static final float DEFAULT_SIZE_DP = 36f;
    /**
     * The smile runs from 20° to 160°, clockwise from 3 o'clock.
     */
    private static final float SMILE_START_ANGLE = 20f;
    private static final float SMILE_SWEEP_ANGLE = 140f;

    private final Paint mMouthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mFaceRect = new RectF();
    private ValueAnimator mAnimator;
    private float mProgress;

    public SmileyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = Color.GRAY;
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorAccent, value, true)) {
            color = value.data;
        }
        mMouthPaint.setStyle(Paint.Style.STROKE);
        mMouthPaint.setStrokeCap(Paint.Cap.ROUND);
        mMouthPaint.setColor(color);
        mEyePaint.setStyle(Paint.Style.FILL);
        mEyePaint.setColor(color);
    }

    /**
     * Spins until stop() is called.
     */
    public void start() {
        start(ValueAnimator.INFINITE);
    }

    /**
     * Spins 1 + repeatCount turns; ValueAnimator.INFINITE (-1) spins until stop() is called.
     */
    public void start(int repeatCount) {
        // Cancelling the old animator here also runs its end listener, which resets progress, so
        // two animators never drive mProgress at once.
        stop();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(TURN_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(repeatCount);
        animator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached after the last repeat or on cancel; an infinite animator only ends by
                // cancel.
                mProgress = 0f;
                invalidate();
            }
        });
        mAnimator = animator;
        animator.start();
    }

    /**
     * Stops spinning and shows the resting smiley.
     */
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Reset even with no animator, so stop() on an idle view still redraws the resting face.
        mProgress = 0f;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimator != null) {
            // Continues the animation from where onDetachedFromWindow paused it.
            mAnimator.resume();
        }
    }

    /**
     * A detached view (for example a recycled list row) does not keep its animation running.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.pause();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 36 dp in px, for example 108 px at density 3.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // Nothing fits when padding takes up the whole width or height.
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the side, and the radius leaves half a stroke on each side so
        // the arc stays inside. A 90 px side gives stroke 9 and radius 40.5.
        float strokeWidth = size / 10f;
        float radius = (size - strokeWidth) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        mMouthPaint.setStrokeWidth(strokeWidth);
        mFaceRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc's start turns 360° per unit of progress. At 0.5 it starts at 200°, so the mouth
        // arcs over the top of the face.
        canvas.drawArc(mFaceRect, SMILE_START_ANGLE + 360f * mProgress, SMILE_SWEEP_ANGLE, false, mMouthPaint);

        // The eyes are fully shown when the mouth is at the smile and gone half a turn later.
        float eyeAlpha = Math.abs((float) Math.cos(Math.PI * mProgress));
        // At progress 0.25 the alpha is cos(45°) ≈ 0.71, which gives 180 of 255.
        mEyePaint.setAlpha((int) (255 * eyeAlpha));
        // Eyes sit 0.4 radius left and right of centre and 0.3 radius above it, each with a radius
        // of 0.7 stroke.
        float eyeRadius = strokeWidth * 0.7f;
        canvas.drawCircle(cx - radius * 0.4f, cy - radius * 0.3f, eyeRadius, mEyePaint);
        canvas.drawCircle(cx + radius * 0.4f, cy - radius * 0.3f, eyeRadius, mEyePaint);
    }
}
