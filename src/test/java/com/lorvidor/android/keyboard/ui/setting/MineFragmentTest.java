/*
 * Opens the main activity, finds the settings fragment, and clicks each of its rows in turn. For
 * each row it checks which activity or system screen the row starts, and for the cache row the
 * toast it shows. Every intent is taken with next(), which pops the oldest unread start from the
 * activity's shadow, so each assertion must come right after its own click. The cache row starts
 * nothing, so it is checked through the latest toast instead.
 */
package com.lorvidor.android.keyboard.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.SystemSettings;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void eachRowStartsItsScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The value from enableKeyboard is passed straight to chooseKeyboard, so the keyboard is
        // enabled before it is chosen, and both happen before the activity is built.
        SystemSettings.chooseKeyboard(app, SystemSettings.enableKeyboard(app));
        KeyboardMainActivity main = Robolectric.buildActivity(KeyboardMainActivity.class,
                new Intent().putExtra("source", 2)).setup().get();
        // Runs the tasks queued on the main looper so the fragment transactions posted during
        // setup complete and the settings fragment has a view to search.
        shadowOf(Looper.getMainLooper()).idle();
        View settings = main.getSupportFragmentManager().findFragmentById(R.id.fragment_setting).getView();

        settings.findViewById(R.id.language_settings).performClick();
        assertEquals(LanguageManageActivity.class.getName(), next(main).getComponent().getClassName());
        settings.findViewById(R.id.rating_settings).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next(main).getDataString());
        settings.findViewById(R.id.about_settings).performClick();
        assertEquals(KeyboardAboutActivity.class.getName(), next(main).getComponent().getClassName());
        settings.findViewById(R.id.keyboard_dictionary_settings).performClick();
        assertEquals(Settings.ACTION_USER_DICTIONARY_SETTINGS, next(main).getAction());
        settings.findViewById(R.id.settings).performClick();
        Intent tweaks = next(main);
        assertEquals(SettingTweaksActivity.class.getName(), tweaks.getComponent().getClassName());
        // The tweaks row must ask for page 7, which SettingTweaksActivityTest shows to be
        // PreferencesSettingsFragment; the default 0 makes a missing extra fail.
        assertEquals(7, tweaks.getIntExtra("SETTING_PAGE", 0));
        settings.findViewById(R.id.cache_settings).performClick();
        // Only the end of the toast text is compared, so any text in front of the prompt string
        // does not affect the result.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(app.getString(R.string.cache_clean_prompt)));
    }

    /**
     * Removes and returns the oldest activity intent started by main that no earlier call has
     * taken; with none left it returns null and the caller's dereference fails the test.
     */
    private static Intent next(KeyboardMainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }
}
