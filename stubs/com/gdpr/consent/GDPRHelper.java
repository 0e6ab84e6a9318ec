// Stand-in for the GDPR consent SDK's GDPRHelper. The consent status and the consent-info status
// are kept in the app's default preferences. requestConsentInfo answers as for a user in the EEA;
// showConsentDialog shows a plain two-choice dialog, keeps the choice and hands it to its callback.
package com.gdpr.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorvidor.android.keyboard.R;

public class GDPRHelper {
    private static final String KEY_CONSENT_STATUS = "stub_gdpr_consent_status";
    private static final String KEY_CONSENT_INFO_STATUS = "stub_gdpr_consent_info_status";

    /** Told the status the user picked in the consent dialog. */
    public interface ShowConsentDialogCallback {
        void onUserPicked(ConsentStatus consentStatus);
    }

    private GDPRHelper() {
    }

    /**
     * Answers on the main thread, as for a user in the EEA, and keeps that answer. The flag is not
     * used by this stand-in.
     */
    public static void requestConsentInfo(final Activity activity, boolean debug, final ConsentInfoUpdateListener listener) {
        final Context appContext = activity.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getPreferences(appContext).edit()
                        .putString(KEY_CONSENT_INFO_STATUS, ConsentInfoStatus.EEA.name()).apply();
                listener.onRequestSuccess(ConsentInfoStatus.EEA);
            }
        });
    }

    public static ConsentInfoStatus getConsentInfoStatus(Context context) {
        String name = getPreferences(context).getString(KEY_CONSENT_INFO_STATUS, ConsentInfoStatus.UNKNOWN.name());
        return ConsentInfoStatus.valueOf(name);
    }

    public static ConsentStatus getGDPRConsentStatus(Context context) {
        String name = getPreferences(context).getString(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN.name());
        return ConsentStatus.valueOf(name);
    }

    /**
     * Asks whether ads and analytics may use personal data. The dialog can only be left by a
     * choice; the choice is kept, then handed to the callback. The buttons take colorHex.
     */
    public static void showConsentDialog(Activity activity, String colorHex, final ShowConsentDialogCallback callback) {
        final Context appContext = activity.getApplicationContext();
        DialogInterface.OnClickListener onChoice = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConsentStatus status = which == DialogInterface.BUTTON_POSITIVE
                        ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED;
                getPreferences(appContext).edit().putString(KEY_CONSENT_STATUS, status.name()).apply();
                callback.onUserPicked(status);
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.stub_consent_title)
                .setMessage(R.string.stub_consent_message)
                .setPositiveButton(R.string.stub_consent_personalized, onChoice)
                .setNegativeButton(R.string.stub_consent_non_personalized, onChoice)
                .setCancelable(false)
                .create();
        dialog.show();
        int color = Color.parseColor(colorHex);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
