/*
 * Saves the id of the emoji page the user picks, and getStartPageIndex turns that id back into a
 * page index when the panel is built. The fallback id is read from resources once, in the
 * constructor.
 */
package com.lorvidor.android.keyboard.quicktext.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKey;

import java.util.List;

/**
 * Remembers the emoji page last shown, so the panel opens on it again. Before any page was shown
 * it opens on the default key of the built-in set.
 */
public class QuickTextUserPrefs {
    private static final String LAST_SELECTED_KEY = "quick_text_last_selected_key_id";
    private final SharedPreferences mSharedPreferences;
    private final String mDefaultKeyId;

    public QuickTextUserPrefs(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mDefaultKeyId = context.getString(R.string.settings_default_quick_text_key_id);
    }

    public void setLastSelectedAddOnId(CharSequence id) {
        mSharedPreferences.edit().putString(LAST_SELECTED_KEY, id.toString()).apply();
    }

    /**
     * The position of the last selected key in keys; 0 when it is not among them.
     */
    public int getStartPageIndex(List<QuickTextKey> keys) {
        // Ids are compared as strings. For example, keys with ids A, B and C and a saved "B" give
        // 1. With nothing saved and a default id that is absent from keys, the result is 0.
        final String lastSelectedId = mSharedPreferences.getString(LAST_SELECTED_KEY, mDefaultKeyId);
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).getId().toString().equals(lastSelectedId)) {
                return i;
            }
        }
        return 0;
    }
}
