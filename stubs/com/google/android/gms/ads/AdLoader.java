// Stand-in for Google Mobile Ads' AdLoader of native ads: never filled, so neither the app-install
// nor the content listener is ever called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final String mAdUnitId;

    private AdLoader(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdLoader", "loadAd " + mAdUnitId + " " + adRequest + ": no fill");
    }

    public static class Builder {
        private final String mAdUnitId;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        /**
         * The listener is dropped, while Google Mobile Ads keeps it and hands it each loaded ad.
         */
        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mAdUnitId);
        }
    }
}
