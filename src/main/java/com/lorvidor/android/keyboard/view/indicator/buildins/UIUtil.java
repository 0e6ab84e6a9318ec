/*
 * Static density conversion helper for the tab strip.
 */
package com.lorvidor.android.keyboard.view.indicator.buildins;

import android.content.Context;

/**
 * Size conversions for the tab strip.
 */
public final class UIUtil {

    private UIUtil() {
    }

    /**
     * Converts dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10dp is 27.5,
        // which becomes 28.
        return (int) (dpValue * density + 0.5);
    }
}
