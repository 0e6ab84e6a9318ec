/*
 * Stand-in for the keyboard engine's Settings: reads and writes the keyboard's preferences in the
 * default SharedPreferences, under the keys the app's own screens use (the settings_key_* strings).
 */
package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;

public final class Settings {
    /** The keyboard's languages, as AdditionalSubtypeUtils writes them. */
    public static final String PREF_CUSTOM_INPUT_STYLES = "custom_input_styles";
    /** The index of the language in use within PREF_CUSTOM_INPUT_STYLES. */
    private static final String PREF_CURRENT_SUBTYPE_POSITION = "current_subtype_position";
    /** Written by utils/SharedPrefsUtil.setKeyboardHeightScale. */
    private static final String PREF_KEYBOARD_HEIGHT_SCALE = "pref_keyboard_height_scale";
    /** The key sound volume in percent; the app's screens also read it with this default. */
    private static final int DEFAULT_SOUND_SIZE = 30;

    private Settings() {
    }

    public static boolean readVibrationEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean(res.getString(R.string.settings_key_vibrate_on_key_press_duration), false);
    }

    public static boolean readKeypressSoundEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean(res.getString(R.string.settings_key_sound_on), false);
    }

    /**
     * @return the key sound volume, 0 to 1
     */
    public static float readKeypressSoundVolume(SharedPreferences prefs, Resources res) {
        // Kept as an int percent divided by 100, so 30 gives 0.3, while the engine's Settings
        // keeps the volume as a float and takes a default from resources when it is unset.
        return prefs.getInt(res.getString(R.string.settings_key_sound_size), DEFAULT_SOUND_SIZE) / 100f;
    }

    public static float readKeyboardHeightScale(SharedPreferences prefs) {
        return prefs.getFloat(PREF_KEYBOARD_HEIGHT_SCALE, 1.0f);
    }

    /**
     * @return the preference string of the keyboard's languages; empty when none was saved
     */
    public static String readCurrentSubtypes(SharedPreferences prefs, Resources res) {
        return prefs.getString(PREF_CUSTOM_INPUT_STYLES, "");
    }

    public static void writeCurrentSubtypes(SharedPreferences prefs, String prefSubtypes) {
        prefs.edit().putString(PREF_CUSTOM_INPUT_STYLES, prefSubtypes).apply();
    }

    /**
     * @return the index of the language in use; 0 when the saved index is past the end of the
     * current languages (e.g. after languages were removed)
     */
    public static int readCurrentSubtypesPosition(SharedPreferences prefs, Resources res) {
        int position = prefs.getInt(PREF_CURRENT_SUBTYPE_POSITION, 0);
        int count = AdditionalSubtypeUtils.createAdditionalSubtypesArray(readCurrentSubtypes(prefs, res)).length;
        return position < count ? position : 0;
    }

    public static void writeCurrentSubtypesPosition(SharedPreferences prefs, int position) {
        prefs.edit().putInt(PREF_CURRENT_SUBTYPE_POSITION, position).apply();
    }
}
