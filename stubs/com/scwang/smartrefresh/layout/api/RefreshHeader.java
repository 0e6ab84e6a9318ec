// Stand-in for SmartRefreshLayout's RefreshHeader: the view shown above the content while it is
// pulled down and while it refreshes.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Unlike the library's header, onFinish returns nothing and takes no success flag.
 */
public interface RefreshHeader {
    View getView();

    SpinnerStyle getSpinnerStyle();

    /**
     * The pull changed: percent is 0 at rest and 1 at the header's height, where releasing starts
     * a refresh (it can go past 1).
     */
    void onMoving(float percent);

    /** The refresh started. */
    void onStartAnimator(RefreshLayout layout);

    /** The refresh finished; the header slides away. */
    void onFinish(RefreshLayout layout);
}
