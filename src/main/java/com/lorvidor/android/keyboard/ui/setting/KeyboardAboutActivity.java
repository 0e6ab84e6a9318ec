/*
 * Shows the about screen: the app version and rows for email, terms of service, feedback, sharing
 * and data-protection consent. Every row routes to the single onClick, which starts the matching
 * action and then logs an analytics event. The consent switch mirrors the status stored by
 * GDPRHelper. Tapping the switch or its row opens the consent dialog, whose callback turns
 * Firebase Analytics collection on or off and sets the switch to match the choice.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Utils;

public class KeyboardAboutActivity extends KeyboardBaseActivity implements View.OnClickListener {
    /**
     * Checked whenever consent is anything but NON_PERSONALIZED. Its null check in
     * refreshDataCollectUI also marks whether onCreate has bound the views.
     */
    private SwitchCompat switchCompat;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.keyboard_about_app);
        Toolbar toolbar = findViewById(R.id.title_rel);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.melons_about);
        }
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        findViewById(R.id.about_email).setOnClickListener(this);
        findViewById(R.id.about_service).setOnClickListener(this);
        findViewById(R.id.gdpr_parent).setOnClickListener(this);
        findViewById(R.id.feedback_settings).setOnClickListener(this);
        findViewById(R.id.share_settings).setOnClickListener(this);
        TextView textView = findViewById(R.id.about_version);
        this.switchCompat = findViewById(R.id.gdpr_switch);
        // UNKNOWN also leaves the switch checked, since only NON_PERSONALIZED unchecks it. In that
        // case refreshDataCollectUI hides the whole row.
        this.switchCompat.setChecked(GDPRHelper.getGDPRConsentStatus(getApplicationContext()) != ConsentStatus.NON_PERSONALIZED);
        // Uses a click listener, not a change listener, so setChecked calls from code do not
        // reopen the dialog. The switch state is then set from the dialog callback.
        this.switchCompat.setOnClickListener(this);
        refreshDataCollectUI();
        try {
            // If the package lookup throws, the exception is printed and the text view keeps the
            // text from the layout.
            textView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the data-protection row and its divider while consent is UNKNOWN, and shows them
     * otherwise. Does nothing before onCreate has bound the switch.
     */
    public void refreshDataCollectUI() {
        ConsentStatus consentStatus = GDPRHelper.getGDPRConsentStatus(getApplicationContext());
        if (this.switchCompat != null) {
            findViewById(R.id.gdpr_parent).setVisibility(consentStatus == ConsentStatus.UNKNOWN ? View.GONE : View.VISIBLE);
            findViewById(R.id.gdpr_divider).setVisibility(consentStatus == ConsentStatus.UNKNOWN ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_email:
                sendEmail();
                // Each action helper catches its own exceptions, so the event is logged even when
                // starting the action fails.
                AnalysisHelper.onEvent(this, "SettingAboutEmailClick");
                return;
            case R.id.about_service:
                openService("http://www.keyboardmaker.example/privacy/tac.html");
                AnalysisHelper.onEvent(this, "SettingTermOfServiceClick");
                return;
            case R.id.feedback_settings:
                Utils.feedbackForUs(this);
                AnalysisHelper.onEvent(this, "SettingFeedbackClick");
                return;
            case R.id.gdpr_parent:
            case R.id.gdpr_switch:
                // Both the row and the switch open the same dialog. In the callback, only
                // NON_PERSONALIZED disables analytics collection, and every other status enables
                // it.
                GDPRHelper.showConsentDialog(this, "#53D41E", consentStatus -> {
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        analytics.setAnalyticsCollectionEnabled(false);
                    } else {
                        analytics.setAnalyticsCollectionEnabled(true);
                    }
                    switchCompat.setChecked(consentStatus != ConsentStatus.NON_PERSONALIZED);
                });
                AnalysisHelper.onEvent(this, "SettingDataProtectionClick");
                return;
            case R.id.share_settings:
                shareToMore();
                AnalysisHelper.onEvent(this, "SettingShareClick");
                return;
            default:
                return;
        }
    }

    /**
     * Opens the URL with ACTION_VIEW. Any exception, such as having no app to handle it, is
     * printed and swallowed.
     */
    private void openService(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendEmail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type asks the chooser for mail apps. Only the recipient is filled
            // in, with no subject or body.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.melons_email_address)});
            startActivity(Intent.createChooser(intent, "Send Email"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareToMore() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.melons_share));
            // The share summary resource is a format string whose placeholder receives the app
            // name.
            intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.melons_share_summary), getString(R.string.keyboard_app_name)));
            startActivity(Intent.createChooser(intent, getString(R.string.melons_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
