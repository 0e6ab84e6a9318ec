// Stand-in for Google Mobile Ads' formats.NativeAdView: the layout root of a native ad, told which
// child shows which asset and then bound to the ad. Usable as the root of a layout. No native ad is
// ever loaded by the stand-ins, so nothing is registered for clicks or impressions.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These setters keep nothing; the library's view records each view as an asset view for the
     * bound ad.
     */
    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setImageView(View view) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setNativeAd(NativeAd ad) {
    }
}
