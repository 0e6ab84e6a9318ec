// Stand-in for Google Mobile Ads' reward.RewardItem, the reward of a watched rewarded video. The
// stand-in rewarded video is never filled, so no reward is ever given.
package com.google.android.gms.ads.reward;

/**
 * The library's RewardItem gives getType and getAmount.
 */
public interface RewardItem {
}
