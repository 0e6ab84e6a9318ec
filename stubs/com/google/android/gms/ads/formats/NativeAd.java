// Stand-in for Google Mobile Ads' formats.NativeAd, the base of the native ad formats, with its
// Image asset. No native ad is ever loaded by the stand-ins.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Only getDrawable is declared here; the library's Image also gives getUri and getScale.
 */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
