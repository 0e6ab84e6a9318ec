/*
 * Source of the titles and indicator that CommonNavigator.setAdapter builds once per adapter; a
 * null indicator means no mark is shown.
 */
package com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Supplies the titles and the indicator a CommonNavigator shows.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
