package com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the titles of a CommonNavigator. Implementations must be Views; the navigator
 * lays them over its title row.
 */
public interface IPagerIndicator {

    /**
     * The bounds of each title, left to right, in the coordinates of this indicator.
     */
    void onTitlePositionsChanged(List<Rect> titlePositions);

    /**
     * The pager shows page position and positionOffset (0 to 1) of the next one.
     */
    void onPageScrolled(int position, float positionOffset);
}
