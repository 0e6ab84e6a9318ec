/*
 * Plays one ripple at a time over the layout and its children. animateRipple cancels any running
 * ripple, fixes the centre and the radius that reaches the farthest corner, then drives mProgress
 * from 0 to 1 with an animator. draw paints the circle after the children from that progress. A
 * ripple that runs to its end notifies the listener; a cancelled one does not.
 */
package com.lorvidor.android.keyboard.view.rippleview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

/**
 * A layout that can play one ripple over itself and its children: a circle that grows from a
 * point until it covers the whole view while it fades out. When a ripple has played to its end,
 * the completion listener is told.
 */
public class RippleView extends RelativeLayout {
    private static final long RIPPLE_DURATION = 600;
    private static final int RIPPLE_ALPHA = 110;

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private OnRippleCompleteListener mOnRippleCompleteListener;
    private boolean mCentered;
    private ValueAnimator mRippleAnimator;
    private float mRippleX;
    private float mRippleY;
    private float mMaxRadius;
    private float mProgress;
    private final Paint mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip their own drawing by default; this keeps the overridden draw running so the
        // ripple is painted.
        setWillNotDraw(false);
        mRipplePaint.setColor(Color.WHITE);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        mOnRippleCompleteListener = listener;
    }

    /**
     * When centered, every ripple starts from the middle of the view, whatever point is given.
     */
    public void setCentered(boolean centered) {
        mCentered = centered;
    }

    /**
     * Plays a ripple from (x, y) in this view's coordinates, replacing one still playing.
     */
    public void animateRipple(float x, float y) {
        cancelRipple();
        mRippleX = mCentered ? getWidth() / 2f : x;
        mRippleY = mCentered ? getHeight() / 2f : y;
        float farX = Math.max(mRippleX, getWidth() - mRippleX);
        float farY = Math.max(mRippleY, getHeight() - mRippleY);
        // The radius reaches the farthest corner. In a 200 by 100 view touched at (50, 20), the
        // far distances are 150 and 80, giving a radius of 170.
        mMaxRadius = (float) Math.hypot(farX, farY);

        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        // The decelerating interpolator makes the circle spread quickly at first and slow down as
        // it nears full size.
        animator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The reference is cleared before invalidating, so the last draw after the end
                // shows no circle.
                mRippleAnimator = null;
                invalidate();
                if (mOnRippleCompleteListener != null) {
                    mOnRippleCompleteListener.onComplete(RippleView.this);
                }
            }
        });
        mRippleAnimator = animator;
        animator.start();
    }

    /**
     * Also stops a playing ripple, without telling the completion listener.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        cancelRipple();
    }

    private void cancelRipple() {
        if (mRippleAnimator != null) {
            ValueAnimator animator = mRippleAnimator;
            mRippleAnimator = null;
            // Listeners are removed before cancelling because cancel still fires onAnimationEnd;
            // otherwise a replaced ripple would notify the listener.
            animator.removeAllListeners();
            animator.cancel();
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super.draw puts the circle above the background and every child.
        super.draw(canvas);
        if (mRippleAnimator != null) {
            // Alpha fades from 110 at the start to 0 at the end while the radius grows from 0 to
            // mMaxRadius.
            mRipplePaint.setAlpha((int) (RIPPLE_ALPHA * (1f - mProgress)));
            canvas.drawCircle(mRippleX, mRippleY, mMaxRadius * mProgress, mRipplePaint);
        }
    }
}
