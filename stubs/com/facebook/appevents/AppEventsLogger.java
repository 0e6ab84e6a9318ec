// Stand-in for Facebook's AppEventsLogger: app events and user data are written to the log only.
// The anonymous device id is a random UUID, kept in a preferences file of its own.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static final String PREFS_NAME = "com.facebook.appevents.AppEventsLogger";
    private static final String KEY_ANONYMOUS_ID = "anonymous_app_device_guid";

    private static String sUserId;

    /** Told when the user data has been handled. */
    public interface UserPropertiesCallback {
        void onCompleted();
    }

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        // Only logged; the Facebook SDK records an app-activation event here.
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static void setUserID(String userId) {
        sUserId = userId;
        Log.i(TAG, "setUserID " + userId);
    }

    public static synchronized String getAnonymousAppDeviceGUID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ANONYMOUS_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ANONYMOUS_ID, id).apply();
        }
        return id;
    }

    public static void updateUserProperties(Bundle parameters, UserPropertiesCallback callback) {
        Log.i(TAG, "updateUserProperties user " + sUserId + " " + parameters);
        if (callback != null) {
            callback.onCompleted();
        }
    }

    /**
     * Only written to logcat; the Facebook SDK queues the event and sends it to Facebook.
     */
    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + parameters);
    }
}
