/*
 * Stand-in for the keyboard engine's PreferencesSettingsFragment, a settings page that
 * ui/setting/SettingTweaksActivity shows as page 7: the key sound, its volume and the vibration
 * (res/xml/prefs_screen_preferences.xml).
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.android.inputmethod.latin.R;

public class PreferencesSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_preferences);
    }
}
