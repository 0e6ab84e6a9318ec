/*
 * Draws the pull-to-refresh arc from the animation state it inherits. Before the refresh runs,
 * onMoving stores the pull fraction and onDraw sizes the arc from it. Between onStartAnimator and
 * onFinish, onDraw spins a fixed arc from the elapsed time and schedules the next frame itself.
 */
package com.lorvidor.android.keyboard.view.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Pull-to-refresh header of the sticker list: an arc in the refresh colour that grows with the
 * pull (full at the height that starts a refresh) and spins while the refresh runs.
 */
public class KiwiRefreshHeader extends RefreshAnimationView implements RefreshHeader {
    /**
     * The arc never closes: at most three quarters of a circle.
     */
    private static final float MAX_SWEEP = 270f;
    private static final long TURN_DURATION = 1000L;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final int mRadius;
    private float mPercent;

    public KiwiRefreshHeader(Context context) {
        super(context);
        // The arc has a 10dp radius, centred in the 60dp-tall view.
        mRadius = ScreenUtil.dip2px(context, 10);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(ScreenUtil.dip2px(context, 2.5f));
        mPaint.setColor(ContextCompat.getColor(context, R.color.kiwi_refresh));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mArcBounds.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
        if (mAnimating) {
            // The modulo keeps one turn per TURN_DURATION. At 250ms into a turn the arc starts at
            // 0°, a quarter turn past its start at the top.
            long elapsed = (SystemClock.uptimeMillis() - mAnimationStart) % TURN_DURATION;
            canvas.drawArc(mArcBounds, 360f * elapsed / TURN_DURATION - 90f, MAX_SWEEP, false, mPaint);
            // Each frame requests the next, so the spin continues until onFinish clears mAnimating
            // and the next draw stops the chain.
            postInvalidateOnAnimation();
        } else if (mPercent > 0) {
            // Pulling past the trigger height gives a fraction above 1, which is capped so the arc
            // stops growing.
            float percent = Math.min(mPercent, 1f);
            // As the pull grows, the start point moves round from the top while the sweep
            // lengthens. At a fraction of 0.5 the arc starts at 0° and sweeps 135°.
            canvas.drawArc(mArcBounds, -90f + 180f * percent, MAX_SWEEP * percent, false, mPaint);
        }
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void onMoving(float percent) {
        // The pull fraction is stored for onDraw; at 0 nothing is drawn.
        mPercent = percent;
        invalidate();
    }
}
