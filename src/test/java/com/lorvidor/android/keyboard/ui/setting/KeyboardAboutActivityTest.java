/*
 * Checks the about screen. It shows the version and keeps the data-protection row hidden until
 * consent has been asked. The consent switch is set only by the dialog's answer, and that answer
 * holds on a new screen. Feedback and share each start an intent that wraps, in turn, an email
 * intent and a plain-text share intent.
 */
package com.lorvidor.android.keyboard.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.android.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KeyboardAboutActivityTest {

    @Test
    public void aboutShowsVersionAsksConsentAndSendsFeedbackAndShare() {
        Application app = RuntimeEnvironment.getApplication();
        KeyboardAboutActivity about = Robolectric.setupActivity(KeyboardAboutActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // Until consent is asked the data-protection row stays hidden.
        assertEquals(View.GONE, about.findViewById(R.id.gdpr_parent).getVisibility());

        // The switch asks through the consent dialog, whose answer sets it.
        SwitchCompat consent = about.findViewById(R.id.gdpr_switch);
        consent.performClick();
        // The click alone leaves the switch off; only the dialog's positive button turns it on,
        // once the looper has run.
        assertFalse(consent.isChecked());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consent.isChecked());
        // A fresh screen reads the saved answer, so the row is now visible and the switch on.
        KeyboardAboutActivity again = Robolectric.setupActivity(KeyboardAboutActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.gdpr_parent).getVisibility());
        assertTrue(((SwitchCompat) again.findViewById(R.id.gdpr_switch)).isChecked());

        about.findViewById(R.id.feedback_settings).performClick();
        // The started intent carries the real one in its EXTRA_INTENT extra, as a chooser does, so
        // that is what gets checked.
        Intent feedback = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        // Feedback is addressed to the single address in the melons_email_address string.
        assertArrayEquals(new String[]{app.getString(R.string.melons_email_address)},
                feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));

        about.findViewById(R.id.share_settings).performClick();
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The shared text only has to contain the app name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.keyboard_app_name)));
    }
}
