/*
 * Stand-in for the keyboard engine's AdvancedSettingsFragment, a settings page that
 * ui/setting/SettingTweaksActivity shows as page 11: the entry to the custom input styles, which names
 * page 12; a click on it reaches the activity's onPreferenceStartFragment
 * (res/xml/prefs_screen_advanced.xml).
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.android.inputmethod.latin.R;

public class AdvancedSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_advanced);
    }
}
