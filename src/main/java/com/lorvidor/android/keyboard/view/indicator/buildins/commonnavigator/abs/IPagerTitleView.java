package com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs;

/**
 * One tab title of a CommonNavigator. Implementations must be Views, since the navigator adds
 * them to its title row.
 */
public interface IPagerTitleView {

    /**
     * Told how much of this title's page is on screen: 1 when its page is shown, 0 when none of
     * it is, and values in between while the pager scrolls.
     */
    void onSelectedFractionChanged(float selectedFraction);
}
