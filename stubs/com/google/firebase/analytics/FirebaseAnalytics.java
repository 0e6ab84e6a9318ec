// Stand-in for Firebase Analytics: events and user properties are written to the log only, and not
// even there while collection is turned off.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    /**
     * Held only in memory, so each new process starts collecting again; the library persists this
     * setting across app sessions.
     */
    private boolean mCollectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        if (mCollectionEnabled) {
            Log.i(TAG, "logEvent " + name + " " + params);
        }
    }

    public void setUserProperty(String name, String value) {
        if (mCollectionEnabled) {
            Log.i(TAG, "setUserProperty " + name + "=" + value);
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
        Log.i(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }
}
