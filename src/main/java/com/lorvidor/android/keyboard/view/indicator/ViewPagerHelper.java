/*
 * Static glue that forwards every page event of a ViewPager to a MagicIndicator.
 */
package com.lorvidor.android.keyboard.view.indicator;

import android.support.v4.view.ViewPager;

/**
 * Ties a MagicIndicator to a ViewPager.
 */
public final class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /**
     * Passes the pager's page events to the indicator from now on, and shows its current page.
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // The listener is added and never removed, so calling bind twice on one pager delivers
        // every event twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // The indicator is pushed once to the current page, so it is right before the first swipe.
        // CommonNavigator starts in the idle state and applies this selection at once.
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
