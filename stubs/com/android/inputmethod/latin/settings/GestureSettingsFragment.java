/*
 * Stand-in for the keyboard engine's GestureSettingsFragment, a settings page that
 * ui/setting/SettingTweaksActivity shows as page 9: the keyboard's gesture, the space-bar swipe that
 * changes the language (res/xml/prefs_screen_gesture.xml).
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.android.inputmethod.latin.R;

public class GestureSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_gesture);
    }
}
