/*
 * Records the emoji the user sends and gives them back newest first. store puts the key at the
 * front of an in-memory list, trims the list to HISTORY_MAX_SIZE and writes the whole list back as
 * one preference string. load parses that string, and getCurrentHistory calls it on every read, so
 * the list it returns always comes from the preference. The constructor loads once, so mLoadedKeys
 * is filled before the first store.
 */
package com.lorvidor.android.keyboard.quicktext.emoji;

import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps up to 30 recently sent emoji, most recent first, stored as one comma-joined preference
 * string of "name,text,icon," triples. The icon is empty for an emoji drawn as text. QuickTextKeyFactory
 * removes the key when the emoji set changes, because icons name drawables of the old set.
 */
public class QuickKeyHistoryRecords {
    private static final String HISTORY_KEY = "HistoryQuickTextKey_encoded_history_key";
    private static final int HISTORY_MAX_SIZE = 30;
    private final SharedPreferences mSharedPreferences;
    private final List<HistoryKey> mLoadedKeys = new ArrayList<>(HISTORY_MAX_SIZE);

    public QuickKeyHistoryRecords(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
        load();
    }

    private void load() {
        mLoadedKeys.clear();
        final String encoded = mSharedPreferences.getString(HISTORY_KEY, null);
        if (TextUtils.isEmpty(encoded)) {
            return;
        }
        // The limit -1 keeps the empty icon fields, trailing one included.
        final String[] split = encoded.split(",", -1);
        // Takes three fields per entry and stops at 30 entries. For example, "x,X,,y,Y,i," splits
        // into [x, X, "", y, Y, i, ""]. The loop adds keys at i=0 and i=3, then stops at i=6
        // because 8 is not below 7, so the trailing empty field is dropped.
        for (int i = 0; i + 2 < split.length && mLoadedKeys.size() < HISTORY_MAX_SIZE; i += 3) {
            mLoadedKeys.add(new HistoryKey(split[i], split[i + 1], split[i + 2]));
        }
    }

    public void store(String name, String text, String icon) {
        // Equality is by name only, so the remove below drops the old entry even when its text or
        // icon differ.
        final HistoryKey key = new HistoryKey(name, text, icon);
        // Sending an emoji again moves it to the front instead of storing it twice.
        mLoadedKeys.remove(key);
        mLoadedKeys.add(0, key);
        // Only one key is added per call, so at most one entry falls off the end: the oldest.
        while (mLoadedKeys.size() > HISTORY_MAX_SIZE) {
            mLoadedKeys.remove(mLoadedKeys.size() - 1);
        }
        final StringBuilder encoded = new StringBuilder();
        for (HistoryKey historyKey : mLoadedKeys) {
            encoded.append(historyKey.name).append(',')
                    .append(historyKey.text).append(',')
                    .append(historyKey.icon).append(',');
        }
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(HISTORY_KEY, encoded.toString());
        // apply updates the in-memory preferences at once and writes to disk later, so a
        // getCurrentHistory right after this call already sees the new entry.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Reloads from preferences, most recent first.
     */
    public List<HistoryKey> getCurrentHistory() {
        load();
        // The caller gets a copy, so its list does not change when a later store or load rewrites
        // mLoadedKeys.
        return Collections.unmodifiableList(new ArrayList<>(mLoadedKeys));
    }

    public static class HistoryKey {
        public final String name;
        public final String text;
        public final String icon;

        HistoryKey(String name, String text, String icon) {
            this.name = name;
            this.text = text;
            this.icon = icon;
        }

        /**
         * Equal by name, so one emoji has one entry whatever its icon.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof HistoryKey && ((HistoryKey) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }
}
