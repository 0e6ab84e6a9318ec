// Stand-in for Google Mobile Ads' formats.MediaView, the view that plays a native ad's main media;
// usable in layouts. It stays empty: no native ad is ever loaded by the stand-ins.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
