/*
 * Shows the keyboard's settings menu and sends each of its four entries to SettingTweaksActivity
 * with a page number in the SETTING_PAGE extra. When the view is created, it asks the consent
 * helper for the user's consent region. For EEA users whose consent is still unknown, it shows a
 * consent dialog, and the answer switches Firebase Analytics collection off or on. Clicks reach
 * onClick only after onViewCreated has set this fragment as each entry's listener.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gdpr.consent.ConsentInfoStatus;
import com.gdpr.consent.ConsentInfoUpdateListener;
import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvidor.android.keyboard.R;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SettingsFragment";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.melons_fragment_settings, container, false);
    }

    @Override
    public void onClick(final View v) {
        final Activity activity = getActivity();
        // A click can arrive after the fragment is detached, when getActivity returns null, so the
        // click is ignored.
        if (activity == null) {
            return;
        }
        // Each entry opens SettingTweaksActivity on its own settings page.
        switch (v.getId()) {
            case R.id.screen_preferences:
                startSettingTweaksActivity(activity, 7);
                break;
            case R.id.screen_gesture:
                startSettingTweaksActivity(activity, 9);
                break;
            case R.id.screen_correction:
                startSettingTweaksActivity(activity, 10);
                break;
            case R.id.screen_advanced:
                startSettingTweaksActivity(activity, 11);
                break;
            // Views other than the four settings entries do nothing here.
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The result arrives later, so the callback re-checks that the host activity still
            // exists before using it.
            GDPRHelper.requestConsentInfo(getActivity(), true, new ConsentInfoUpdateListener() {
                @Override
                public void onRequestSuccess(final ConsentInfoStatus consentInfoStatus) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // isDestroyed exists only from API 17, so older devices rely on the
                        // isFinishing check alone.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()) {
                            if (consentInfoStatus == ConsentInfoStatus.EEA && GDPRHelper.getGDPRConsentStatus(getActivity()) == ConsentStatus.UNKNOWN) {
                                GDPRHelper.showConsentDialog(getActivity(), "#53D41E", newStatus -> {
                                    final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
                                    // Only NON_PERSONALIZED disables collection; any other
                                    // returned status enables it.
                                    if (newStatus == ConsentStatus.NON_PERSONALIZED) {
                                        analytics.setAnalyticsCollectionEnabled(false);
                                    } else {
                                        analytics.setAnalyticsCollectionEnabled(true);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onRequestFail() {

                }
            });
        }

        // Listen to button events.
        view.findViewById(R.id.screen_preferences).setOnClickListener(this);
        view.findViewById(R.id.screen_gesture).setOnClickListener(this);
        view.findViewById(R.id.screen_correction).setOnClickListener(this);
        view.findViewById(R.id.screen_advanced).setOnClickListener(this);
    }

    /**
     * The activity argument serves only as the intent's context, and the launch goes through the
     * fragment's own startActivity.
     */
    private void startSettingTweaksActivity(final Activity activity, final int page) {
        final Intent intent = new Intent(activity, SettingTweaksActivity.class);
        intent.putExtra("SETTING_PAGE", page);
        startActivity(intent);
    }
}
