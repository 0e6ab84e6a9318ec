/*
 * Fades a bound title view while the scroll view moves past a bound header. Nothing fades until
 * bindView is called, and binding and scrolling both run the same alpha computation.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A NestedScrollView that fades a title bar in as its header scrolls away: the title is clear
 * while the header is fully shown and opaque once the header has scrolled up behind the title.
 */
public class AlphaTitleNestedScrollView extends NestedScrollView {
    private View mHeader;
    private View mTitle;

    public AlphaTitleNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindView(View header, View title) {
        mHeader = header;
        mTitle = title;
        // Applied at once so the title matches the current scroll position before any scroll event
        // arrives.
        updateTitleAlpha();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateTitleAlpha();
    }

    private void updateTitleAlpha() {
        if (mHeader == null || mTitle == null) {
            return;
        }
        int distance = mHeader.getHeight() - mTitle.getHeight();
        float alpha;
        if (distance > 0) {
            // Example: a header of 300 px and a title of 100 px give a distance of 200. scrollY 50
            // gives alpha 0.25, and scrollY 250 is clamped to 1.
            alpha = Math.min(1f, Math.max(0f, getScrollY() / (float) distance));
        } else {
            // Not laid out yet, or a header no taller than the title.
            alpha = getScrollY() > 0 ? 1f : 0f;
        }
        mTitle.setAlpha(alpha);
    }
}
