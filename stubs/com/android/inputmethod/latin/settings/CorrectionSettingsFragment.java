/*
 * Stand-in for the keyboard engine's CorrectionSettingsFragment, a settings page that
 * ui/setting/SettingTweaksActivity shows as page 10: auto-correction and next-word suggestions
 * (res/xml/prefs_screen_correction.xml).
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.android.inputmethod.latin.R;

public class CorrectionSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_correction);
    }
}
