// Stand-in for Google Mobile Ads' InterstitialAd: never filled. Each load ends in
// AdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread; isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // No ad unit id is needed here, while Google Mobile Ads throws IllegalStateException when
        // loadAd runs before setAdUnitId.
        Log.i(TAG, "loadAd " + mAdUnitId + " " + adRequest + ": no fill");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i(TAG, "show " + mAdUnitId + ": no ad loaded");
    }
}
