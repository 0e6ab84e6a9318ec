/*
 * Stand-in for the keyboard engine's CustomInputStyleSettingsFragment, a settings page that
 * ui/setting/SettingTweaksActivity shows as page 12: the custom input styles, the keyboard's
 * languages each with its layout, as saved by ui/setting/LanguageManageActivity
 * (res/xml/prefs_screen_custom_input_style.xml).
 */
package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;

import java.util.Map;

public class CustomInputStyleSettingsFragment extends PreferenceFragment {
    private static final String PREF_NO_CUSTOM_INPUT_STYLE = "no_custom_input_style";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_custom_input_style);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Map<String, String> layouts = AdditionalSubtypeUtils.getLayoutMap(
                Settings.readCurrentSubtypes(prefs, getResources()));
        if (layouts.isEmpty()) {
            return;
        }
        PreferenceScreen screen = getPreferenceScreen();
        screen.removePreference(findPreference(PREF_NO_CUSTOM_INPUT_STYLE));
        for (Map.Entry<String, String> layout : layouts.entrySet()) {
            Preference style = new Preference(getActivity());
            style.setPersistent(false);
            // Rows can only be read here, while the engine's page opens each style to edit or
            // remove it.
            style.setSelectable(false);
            style.setTitle(SubtypeLocaleUtils.getSubtypeLocaleDisplayNameInSystemLocale(layout.getKey()));
            style.setSummary(layout.getValue().toUpperCase());
            screen.addPreference(style);
        }
    }
}
