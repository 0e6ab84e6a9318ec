// Stand-in for Google Mobile Ads' formats.NativeContentAdView, the layout root of a content native
// ad (adds the logo asset). Nothing is registered: no native ad is ever loaded.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps nothing; the library's view records it as the logo asset.
     */
    public void setLogoView(View view) {
    }
}
