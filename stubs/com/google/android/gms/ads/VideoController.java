// Stand-in for Google Mobile Ads' VideoController: tells whether a loaded native ad has video.
// No native ad is ever loaded by the stand-ins.
package com.google.android.gms.ads;

public abstract class VideoController {
    public abstract boolean hasVideoContent();
}
