/*
 * Sets or undoes an activity's status bar colour on its window, choosing the approach by API
 * level. compat and resetStatusBar share only the view tag, and reset expects compat to have been
 * called earlier on the same activity.
 */
package com.lorvidor.android.keyboard.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours an activity's status bar. From API 21 the window's status bar colour is set; a fully
 * transparent colour also lets the content reach under the status bar (the page then keeps its
 * own room for it). On API 19-20 the status bar is made translucent and a view of its height in
 * the colour is laid over the top of the window. resetStatusBar undoes what compat did.
 */
public class StatusBarCompat {

    /**
     * Marks the view that compat adds below API 21, so resetStatusBar can find and remove it.
     */
    private static final String STATUS_BAR_VIEW_TAG = "status_bar_compat";

    public static void compat(Activity activity, int color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status is cleared because the colour from setStatusBarColor is only
            // drawn when that flag is off and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is on.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            // Only alpha 0 turns on the layout flags. Any colour with nonzero alpha leaves the
            // content laid out below the bar.
            if (Color.alpha(color) == 0) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // Each call adds a new view. Its height comes from ScreenUtil.getStatusBarHeight and
            // is 0 when the system names no status bar height.
            View statusBarView = new View(activity);
            statusBarView.setTag(STATUS_BAR_VIEW_TAG);
            statusBarView.setBackgroundColor(color);
            decorView.addView(statusBarView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(activity)));
        }
    }

    public static void resetStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        } else {
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // Only the first view carrying the tag is removed.
            View statusBarView = decorView.findViewWithTag(STATUS_BAR_VIEW_TAG);
            if (statusBarView != null) {
                decorView.removeView(statusBarView);
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
