// Stand-in for SmartRefreshLayout's RefreshFooter: the view shown below the content while it is
// pulled up and while more is loading.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Footer hooks the layout calls; the library's interface has more methods and arguments.
 */
public interface RefreshFooter {
    View getView();

    SpinnerStyle getSpinnerStyle();

    /**
     * The pull changed: percent is 0 at rest and 1 at the footer's height, where releasing starts
     * loading more (it can go past 1).
     */
    void onMoving(float percent);

    /** Loading more started. */
    void onStartAnimator(RefreshLayout layout);

    /** Loading more finished; the footer slides away. */
    void onFinish(RefreshLayout layout);
}
