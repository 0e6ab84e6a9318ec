// Stand-in for Facebook Audience Network's NativeAd: never filled. Each load ends in
// NativeAdListener.onError(NO_FILL) on the main thread, so it never has assets to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private NativeAdListener mAdListener;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void loadAd() {
        Log.i("NativeAd", "loadAd " + mPlacementId + ": no fill");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Null: the ad is never filled. */
    public String getAdvertiserName() {
        return null;
    }

    /** Null: the ad is never filled. */
    public String getAdCallToAction() {
        return null;
    }

    /** Null: the ad is never filled. */
    public String getSponsoredTranslation() {
        return null;
    }

    /** Nothing to register: the ad is never filled. */
    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView, List<View> clickableViews) {
    }

    /**
     * This is empty because nothing was registered, while the SDK's NativeAd detaches its click
     * and impression tracking here.
     */
    public void unregisterView() {
    }
}
