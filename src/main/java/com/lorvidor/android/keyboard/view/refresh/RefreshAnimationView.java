/*
 * Base view for the refresh header and footer: it measures to a fixed height and keeps the running
 * flag and start time that the subclasses' onDraw read. onStartAnimator and onFinish bracket the
 * animation; the subclasses keep it going by requesting frames while the flag is set.
 */
package com.lorvidor.android.keyboard.view.refresh;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * What the refresh header and the load-more footer share: a view 60dp tall that animates from
 * onStartAnimator until onFinish.
 */
abstract class RefreshAnimationView extends View {
    private final int mHeight;
    protected boolean mAnimating;
    protected long mAnimationStart;

    RefreshAnimationView(Context context) {
        super(context);
        mHeight = ScreenUtil.dip2px(context, 60);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent; height is 60dp unless the parent's spec forces or limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mHeight, heightMeasureSpec));
    }

    public View getView() {
        return this;
    }

    public void onStartAnimator(RefreshLayout layout) {
        mAnimating = true;
        // The start time lets subclasses derive the animation phase from the uptime clock instead
        // of counting frames.
        mAnimationStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void onFinish(RefreshLayout layout) {
        mAnimating = false;
        invalidate();
    }
}
