// Stand-in for Google Mobile Ads' reward.RewardedVideoAd: never filled. Each load ends in
// onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread; isLoaded() stays false, so
// no reward (and no unlock by ad) is ever given.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * A class here; the library's RewardedVideoAd is an interface obtained from
 * MobileAds.getRewardedVideoAdInstance.
 */
public class RewardedVideoAd {
    private static final String TAG = "RewardedVideoAd";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        Log.i(TAG, "loadAd " + adUnitId + " " + adRequest + ": no fill");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i(TAG, "show: no ad loaded");
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        mListener = null;
    }
}
