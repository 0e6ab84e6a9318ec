/*
 * Tab title that shrinks and grows on top of the colour blend it inherits.
 */
package com.lorvidor.android.keyboard.view.indicator;

import android.content.Context;

import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A tab title that also grows from a smaller scale to full size as its page comes into view.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {
    private static final float MIN_SCALE = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelectedFractionChanged(float selectedFraction) {
        super.onSelectedFractionChanged(selectedFraction);
        // The scale is linear in the fraction, between MIN_SCALE and 1: fraction 0 gives 0.75, 0.5
        // gives 0.875, and 1 gives full size. The super call runs first so the text colour blend
        // still applies.
        float scale = MIN_SCALE + (1f - MIN_SCALE) * selectedFraction;
        setScaleX(scale);
        setScaleY(scale);
    }
}
