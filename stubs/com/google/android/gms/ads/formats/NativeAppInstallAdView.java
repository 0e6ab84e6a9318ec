// Stand-in for Google Mobile Ads' formats.NativeAppInstallAdView, the layout root of an app-install
// native ad (adds the icon asset). Nothing is registered: no native ad is ever loaded.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps nothing; the library's view records it as the icon asset.
     */
    public void setIconView(View view) {
    }
}
