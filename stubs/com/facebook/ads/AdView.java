// Stand-in for Facebook Audience Network's banner AdView: never filled. Each load ends in
// AdListener.onError(NO_FILL) on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

/**
 * Loads nothing: unlike Audience Network's AdView, loadAd sends no request; it only logs the
 * placement id, then posts the error.
 */
public class AdView extends RelativeLayout implements Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private AdListener mAdListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        setMinimumHeight(Math.round(adSize.getHeight() * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void loadAd() {
        Log.i("AdView", "loadAd " + mPlacementId + ": no fill");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }
}
