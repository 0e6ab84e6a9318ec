// Stand-in for Facebook Audience Network's AdChoicesView, the AdChoices badge of a native ad. It
// stays empty: no native ad is ever filled.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
