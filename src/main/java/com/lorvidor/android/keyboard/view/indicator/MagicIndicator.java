/*
 * Hosts at most one CommonNavigator as its only child and passes the pager's scroll, selection and
 * scroll-state events on to it. ViewPagerHelper.bind feeds these three methods, and setNavigator
 * picks the child that receives them. With no navigator set, each event is dropped without error.
 */
package com.lorvidor.android.keyboard.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.CommonNavigator;

/**
 * Holds the tab strip (a CommonNavigator) and passes the pager's page events on to it.
 */
public class MagicIndicator extends FrameLayout {
    private CommonNavigator mNavigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setting the navigator already shown does nothing. Otherwise every child is removed first, so
     * at most one navigator is ever attached, and passing null leaves the indicator empty.
     */
    public void setNavigator(CommonNavigator navigator) {
        if (mNavigator == navigator) {
            return;
        }
        removeAllViews();
        mNavigator = navigator;
        if (mNavigator != null) {
            addView(mNavigator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The event is ignored while no navigator is set.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNavigator != null) {
            mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (mNavigator != null) {
            mNavigator.onPageScrollStateChanged(state);
        }
    }
}
