// Stand-in for Google Mobile Ads' VideoOptions of native video ads. No native ad is ever loaded by
// the stand-ins, so the options are not kept.
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
