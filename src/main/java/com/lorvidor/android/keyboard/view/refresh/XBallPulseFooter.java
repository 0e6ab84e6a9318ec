/*
 * Draws three dots in a row, centred in the view. While the inherited animation flag is set, the
 * dots use the animating colour and pulse by phase; otherwise they are drawn grey at full size.
 * The spinner style can be chosen by the caller, and the pull fraction is ignored.
 */
package com.lorvidor.android.keyboard.view.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Load-more footer: three dots, grey while pulled, in the animating colour and pulsing one after
 * the other while more is loading.
 */
public class XBallPulseFooter extends RefreshAnimationView implements RefreshFooter {
    private static final int NORMAL_COLOR = 0xFFBDBDBD;
    private static final long PULSE_DURATION = 750L;
    private static final int BALL_COUNT = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private final int mSpacing;
    /**
     * Until setAnimatingColor is called, the animating colour equals the idle grey, so only the
     * pulsing shows that loading is running.
     */
    private int mAnimatingColor = NORMAL_COLOR;
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;

    public XBallPulseFooter(Context context) {
        super(context);
        mRadius = ScreenUtil.dip2px(context, 4);
        mSpacing = ScreenUtil.dip2px(context, 14);
    }

    public void setAnimatingColor(int color) {
        mAnimatingColor = color;
        invalidate();
    }

    public RefreshFooter setSpinnerStyle(SpinnerStyle spinnerStyle) {
        mSpinnerStyle = spinnerStyle;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        // The row is centred. With 14dp spacing and three balls, the first ball sits 14dp left of
        // centre and the last 14dp right of it.
        float firstX = getWidth() / 2f - mSpacing * (BALL_COUNT - 1) / 2f;
        mPaint.setColor(mAnimating ? mAnimatingColor : NORMAL_COLOR);
        long elapsed = SystemClock.uptimeMillis() - mAnimationStart;
        for (int i = 0; i < BALL_COUNT; i++) {
            float scale = 1f;
            if (mAnimating) {
                // Each ball runs a third of a pulse behind the one before it.
                double phase = 2 * Math.PI * ((double) elapsed / PULSE_DURATION - i / (double) BALL_COUNT);
                // The cosine is mapped to a scale between 0.3 and 1. At time 0, ball 0 is at full
                // size and ball 1, at phase -2π/3, is at 0.3 + 0.7 × 0.25 = 0.475.
                scale = 0.3f + 0.7f * (float) (0.5 + 0.5 * Math.cos(phase));
            }
            canvas.drawCircle(firstX + i * mSpacing, cy, mRadius * scale, mPaint);
        }
        if (mAnimating) {
            // The next frame is requested only while animating, so onFinish stops the loop after
            // one more draw.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return mSpinnerStyle;
    }

    /**
     * Intentionally empty: the dots do not react to the pull distance.
     */
    @Override
    public void onMoving(float percent) {
    }
}
