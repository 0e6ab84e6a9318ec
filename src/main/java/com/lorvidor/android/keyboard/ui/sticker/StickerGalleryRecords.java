/*
 * Persists an ordered list of sticker gallery keys in SharedPreferences as a single comma-joined
 * string, most recent first. The constructor loads the stored string into mLoadedKeys; store moves
 * a key to the front, and both remove methods drop keys, each then rewriting the whole string.
 * getCurrentHistory reloads from preferences, replacing the in-memory list, and returns a
 * read-only view of that same list. Keys must not contain commas, because each comma splits an
 * entry on load.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data persistence for sticker gallery history keys.
 */

public class StickerGalleryRecords {
    private static final String TAG = "StickerGalleryRecords";

    private final SharedPreferences mSharedPreferences;
    private final List<String> mLoadedKeys;

    public StickerGalleryRecords(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
        mLoadedKeys = new ArrayList<>();
        // A missing or empty value leaves the list empty.
        final String serialized = sharedPreferences.getString("sticker_gallery_key", null);
        if (!TextUtils.isEmpty(serialized)) {
            decodeForOldDevices(serialized, mLoadedKeys);
        }
    }

    private static void decodeForOldDevices(String serialized, List<String> intoList) {
        // split drops trailing empty strings, so the trailing comma written by the encoder adds no
        // blank entry: "b,a," loads as [b, a].
        intoList.addAll(Arrays.asList(serialized.split(",")));
    }

    public void store(String key) {
        // Removing first keeps each key at most once; for example [a, b, c] after store("b")
        // becomes [b, a, c].
        mLoadedKeys.remove(key);
        // add to top.
        mLoadedKeys.add(0, key);

        final String serialized = encodeForOldDevices(mLoadedKeys);

        final SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("sticker_gallery_key", serialized);
        // apply writes asynchronously, and the in-memory list is already updated.
        edit.apply();
    }

    private static String encodeForOldDevices(List<String> ids) {
        final StringBuilder serializedIds = new StringBuilder();
        // Every key is followed by a comma, so [b, a] becomes "b,a," and an empty list becomes "".
        for (int i = 0; i < ids.size(); i++) {
            serializedIds.append(ids.get(i));
            serializedIds.append(",");
        }

        return serializedIds.toString();
    }

    /**
     * Return a view of the history records. This view is immutable! (as the data behind it will
     * change from this object.
     */
    public List<String> getCurrentHistory() {
        //clear first
        mLoadedKeys.clear();
        // Reloading discards any in-memory state and relies on apply having already updated the
        // preferences in memory.
        final String serialized = mSharedPreferences.getString("sticker_gallery_key", null);
        if (!TextUtils.isEmpty(serialized)) {
            decodeForOldDevices(serialized, mLoadedKeys);
        }
        // The returned view wraps mLoadedKeys itself, so later store, remove or getCurrentHistory
        // calls change what the caller sees.
        return Collections.unmodifiableList(mLoadedKeys);
    }

    public void remove(String key) {
        // Removes the first occurrence only; an absent key changes nothing but the string is still
        // rewritten.
        mLoadedKeys.remove(key);
        String serialized = encodeForOldDevices(mLoadedKeys);
        final SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("sticker_gallery_key", serialized);
        edit.apply();
    }

    public void remove(List<String> keys) {
        // removeAll drops every occurrence of each given key.
        mLoadedKeys.removeAll(keys);
        String serialized = encodeForOldDevices(mLoadedKeys);
        final SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("sticker_gallery_key", serialized);
        edit.apply();
    }
}
