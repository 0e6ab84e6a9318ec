// Stand-in for the AdMob mediation adapter class; the code only uses its class literal as the key of
// an ad request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
