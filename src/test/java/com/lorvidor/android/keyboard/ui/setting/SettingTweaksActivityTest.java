/*
 * Checks the settings menu activity: each of four menu rows starts the same activity again with a
 * SETTING_PAGE extra, and that page shows a given preference fragment holding at least one
 * preference. It then checks that a tap on the key sound preference of the first page flips what
 * Settings.readKeypressSoundEnabled reads from the default shared preferences. It also checks that
 * the custom input styles entry on the advanced page starts page 12. open builds an activity from
 * an intent, page returns the fragment in its content container, and click taps a preference row
 * by key.
 */
package com.lorvidor.android.keyboard.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.widget.ListView;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;
import com.android.inputmethod.latin.settings.CorrectionSettingsFragment;
import com.android.inputmethod.latin.settings.CustomInputStyleSettingsFragment;
import com.android.inputmethod.latin.settings.GestureSettingsFragment;
import com.android.inputmethod.latin.settings.PreferencesSettingsFragment;
import com.android.inputmethod.latin.settings.Settings;
import com.lorvidor.android.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTweaksActivityTest {

    @Test
    public void menuOpensThePagesWhosePreferencesTheKeyboardReads() {
        Application app = RuntimeEnvironment.getApplication();
        // With SETTING_PAGE 0 the activity must show the menu, since the row ids below are looked
        // up in it.
        SettingTweaksActivity menu = open(new Intent(app, SettingTweaksActivity.class).putExtra("SETTING_PAGE", 0));
        int[] rows = {R.id.screen_preferences, R.id.screen_gesture, R.id.screen_correction, R.id.screen_advanced};
        // The three arrays are parallel: row i must start page pages[i], which must show
        // fragments[i]; for example the gesture row starts page 9 with GestureSettingsFragment.
        int[] pages = {7, 9, 10, 11};
        Class<?>[] fragments = {PreferencesSettingsFragment.class, GestureSettingsFragment.class,
                CorrectionSettingsFragment.class, AdvancedSettingsFragment.class};
        // Kept so the first and last pages can still be used after the loop, for the key sound and
        // custom styles checks.
        PreferenceFragment[] shown = new PreferenceFragment[4];
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            // Each click queues one started intent, and taking it here empties the queue before
            // the next row is clicked.
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(pages[i], intent.getIntExtra("SETTING_PAGE", -1));
            shown[i] = page(open(intent));
            assertEquals(fragments[i], shown[i].getClass());
            // A count above zero shows the fragment's preferences were loaded into its screen.
            assertTrue(shown[i].getPreferenceScreen().getPreferenceCount() > 0);
        }

        // Page 7: turning the key sound on is what the keyboard reads.
        assertFalse(Settings.readKeypressSoundEnabled(PreferenceManager.getDefaultSharedPreferences(app), app.getResources()));
        // The default must read false first, so the true read afterwards can only come from this
        // tap writing the preference.
        click(shown[0], app.getString(R.string.settings_key_sound_on));
        assertTrue(Settings.readKeypressSoundEnabled(PreferenceManager.getDefaultSharedPreferences(app), app.getResources()));

        // Page 11: the custom input styles entry opens page 12.
        click(shown[3], "custom_input_styles");
        // The start comes from the activity hosting the advanced page, not from menu, so that
        // activity's shadow is the one asked.
        Intent styles = shadowOf(shown[3].getActivity()).getNextStartedActivity();
        assertEquals(12, styles.getIntExtra("SETTING_PAGE", -1));
        assertEquals(CustomInputStyleSettingsFragment.class, page(open(styles)).getClass());
    }

    private static SettingTweaksActivity open(Intent intent) {
        return Robolectric.buildActivity(SettingTweaksActivity.class, intent).setup().get();
    }

    private static PreferenceFragment page(SettingTweaksActivity activity) {
        // The cast fails the test if the content container holds anything other than a support
        // PreferenceFragment.
        return (PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_ui_content);
    }

    /** Taps the row of the preference with this key. */
    private static void click(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are the Preference objects themselves; a row without a key gives
            // null, which key.equals never matches.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // Passing a null view still runs the list's item click listener, which the
                // preference screen uses to handle a tap on that position.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no row on this page has the key, for example when the preference
        // lives on another page.
        throw new AssertionError(key + " not shown");
    }
}
