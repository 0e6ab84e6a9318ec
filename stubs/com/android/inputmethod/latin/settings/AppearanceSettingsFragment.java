/*
 * Stand-in for the keyboard engine's AppearanceSettingsFragment, a settings page that
 * ui/setting/SettingTweaksActivity shows as page 8: the top row of the keyboard
 * (res/xml/prefs_screen_appearance.xml).
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.android.inputmethod.latin.R;

public class AppearanceSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_appearance);
    }
}
