/*
 * Two callbacks run when the user becomes a subscriber, one for each effect.
 */
package com.lorvidor.android.keyboard.listener;

/**
 * Told when the user has become a subscriber: hide the subscribe entries and remove the ads.
 */
public interface OnSubscribeListener {

    void hideSubs();

    void removeAdsForVip();
}
