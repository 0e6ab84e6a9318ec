/*
 * Sends analytics events to Firebase Analytics and Facebook App Events, reports exceptions to
 * Crashlytics and decides whether personalized content may be used. Both onEvent overloads log to
 * the two services only when the stored GDPR consent status is not NON_PERSONALIZED.
 * setUserProperties writes the same key and value to both services without checking consent.
 * shouldPersonalized combines the consent region with the stored consent choice.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.gdpr.consent.ConsentInfoStatus;
import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class AnalysisHelper {

    public static void onEvent(Context context, String eventId, Bundle bundle) {

        if (GDPRHelper.getGDPRConsentStatus(context) != ConsentStatus.NON_PERSONALIZED) {

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(eventId, bundle);

            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(eventId, bundle);
        }

    }

    public static void onEvent(Context context, String eventId) {
        // The cast picks the String overload, because a bare null would match both the Bundle and
        // the String three-argument versions and would not compile.
        onEvent(context,eventId,(String) null);
    }

    public static void onEvent(Context context, String eventId, String value) {

        if (GDPRHelper.getGDPRConsentStatus(context) != ConsentStatus.NON_PERSONALIZED) {

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            // Firebase gets the value as a bundle key mapped to the current date, while Facebook
            // gets it under "name". A null value sends Firebase an empty bundle and Facebook an
            // event with no parameters.
            if (value != null) {
                bundle.putString(value, Utils.getDate());
            }
            firebaseAnalytics.logEvent(eventId, bundle);

            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            if (value == null) {
                logger.logEvent(eventId);
            } else {
                Bundle facebookBundle = new Bundle();
                facebookBundle.putString("name", value);
                logger.logEvent(eventId, facebookBundle);
            }


        }

    }

    public static void setUserProperties(Context context, String key, String value) {

        // The Facebook update is guarded on its own, so any exception from it is swallowed and the
        // Firebase property below is still set.
        try {
            Bundle userData = new Bundle();
            userData.putString(key, value);
            AppEventsLogger.updateUserProperties(userData, null);
        } catch (Exception e) {

        }


        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty(key, value);

    }


    public static void onException(Exception exception) {

        Crashlytics.logException(exception);

    }


    public static boolean shouldPersonalized(Context context) {
        ConsentInfoStatus currentStatus = GDPRHelper.getConsentInfoStatus(context);
        ConsentStatus consentStatus = GDPRHelper.getGDPRConsentStatus(context);
        // Inside the EEA the stored consent choice decides. Outside it the answer is always true.
        // Any other region status falls back to the device locale's country.
        if (currentStatus == ConsentInfoStatus.EEA) {
            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                return false;
            } else return true;
        } else if (currentStatus == ConsentInfoStatus.NON_EEA) {
            return true;
        } else {
            String countryCode = "";
            return !countryCode.contains(Locale.getDefault().getCountry());

        }
    }
}
