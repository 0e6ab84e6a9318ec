/*
 * The whole history lives in one SharedPreferences string under Kaomoji_history_key. It is loaded
 * at construction, and store() rewrites that string after each change. mLoadedKeys is the single
 * in-memory list: store() edits it in place, and getCurrentHistory() reloads it from preferences
 * and returns a read-only view of that same list, so a view handed out earlier changes when either
 * method runs again.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps up to 30 kaomoji, most recent last, stored URI-encoded as one comma-joined preference
 * string.
 */
public class KaomojiHistoryRecords {
    private static final String TAG = KaomojiHistoryRecords.class.getSimpleName();
    private final SharedPreferences mSharedPreferences;
    private final List<String> mLoadedKeys;

    public KaomojiHistoryRecords(SharedPreferences sharedPreferences) {
        this.mSharedPreferences = sharedPreferences;
        this.mLoadedKeys = new ArrayList<>(30);
        String keyString = this.mSharedPreferences.getString("Kaomoji_history_key", null);
        if (!TextUtils.isEmpty(keyString)) {
            decodeForOldDevices(keyString, this.mLoadedKeys);
        }
    }

    /**
     * split drops the trailing empty piece left by the final comma. Entries are URI-encoded, so a
     * comma inside one does not split it.
     */
    private static void decodeForOldDevices(String keys, List<String> out) {
        for (String key : keys.split(",")) {
            out.add(Uri.decode(key));
        }
    }

    public void store(String key) {
        // Removing before adding moves a repeated kaomoji to the end rather than storing it twice.
        this.mLoadedKeys.remove(key);
        this.mLoadedKeys.add(key);

        // Drops the oldest entries from the front until 30 remain.
        while (this.mLoadedKeys.size() > 30) {
            this.mLoadedKeys.remove(0);
        }

        String keyString = encodeForOldDevices(this.mLoadedKeys);
        SharedPreferences.Editor editor = this.mSharedPreferences.edit();
        editor.putString("Kaomoji_history_key", keyString);
        // apply writes asynchronously; the in-memory list is already updated, so reads through
        // this object see the change at once.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    private static String encodeForOldDevices(List<String> keys) {
        StringBuilder keyBuilder = new StringBuilder();

        // Every entry, the last included, is followed by a comma; for example ["a,b", "x"] is
        // written as "a%2Cb,x,".
        for (int i = 0; i < keys.size(); ++i) {
            keyBuilder.append(Uri.encode(keys.get(i)));
            keyBuilder.append(",");
        }

        return keyBuilder.toString();
    }

    public List<String> getCurrentHistory() {
        // Clearing first makes the list mirror the stored string exactly, dropping any in-memory
        // state that was not saved.
        this.mLoadedKeys.clear();

        String keyString = this.mSharedPreferences.getString("Kaomoji_history_key", null);

        if (!TextUtils.isEmpty(keyString)) {
            decodeForOldDevices(keyString, this.mLoadedKeys);
        }

        return Collections.unmodifiableList(this.mLoadedKeys);
    }
}
