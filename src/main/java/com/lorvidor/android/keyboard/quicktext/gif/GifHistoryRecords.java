/*
 * Keeps a list of up to 30 GIF keys with the newest last, persisted in SharedPreferences as one
 * comma-joined string. The constructor loads the stored string into an in-memory list, and store
 * updates that list and writes it back. getCurrentHistory rereads preferences into the same list
 * before returning it.
 */
package com.lorvidor.android.keyboard.quicktext.gif;

import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GifHistoryRecords {
  private final static String TAG = "GifHistoryRecords";
  private static final int MAX_SIZE = 30;
  private static final String GIF_HISTORY_KEY = "gif_history_key";

  private final SharedPreferences mSharedPreferences;
  private final List<String> mLoadedKeys;

  public GifHistoryRecords(SharedPreferences sharedPreferences) {
    mSharedPreferences = sharedPreferences;
    mLoadedKeys = new ArrayList<>(MAX_SIZE);
    final String encodedList = mSharedPreferences.getString(
      GIF_HISTORY_KEY, null);
    if (!TextUtils.isEmpty(encodedList)) {
      decodeForOldDevices(encodedList, mLoadedKeys);
    }
  }

  /**
   * Splits on every comma, so a key that itself contains a comma comes back as several keys. The
   * trailing comma written by encodeForOldDevices does no harm because String.split drops trailing
   * empty strings: "a,b," yields [a, b].
   */
  private static void decodeForOldDevices(
    final String keys, final List<String> outKeyList) {
    for (String key : keys.split(",")) {
      outKeyList.add(key);
    }
  }


  /**
   * Removing before appending moves a repeated key to the newest end instead of duplicating it:
   * [a, b, c] with store("b") becomes [a, c, b]. apply queues the write and returns without any
   * result.
   */
  public void store(final String key) {
    mLoadedKeys.remove(key);
    mLoadedKeys.add(key);
    // Prune oldest history.
    while (mLoadedKeys.size() > MAX_SIZE) {
      // Index 0 holds the oldest entry, so trimming from the front keeps the 30 newest.
      mLoadedKeys.remove(0);
    }
    String encodedList = encodeForOldDevices(mLoadedKeys);

    final SharedPreferences.Editor editor = mSharedPreferences.edit();
    editor.putString(GIF_HISTORY_KEY, encodedList);
    SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
  }


  private static String encodeForOldDevices(final List<String> keys) {
    StringBuilder res = new StringBuilder();
    for (int i = 0; i < keys.size(); i++) {
      res.append(keys.get(i));
      res.append(",");
    }
    return res.toString();
  }

  /**
   * @return list of history, oldest first
   */
  public List<String> getCurrentHistory() {
    // Clearing first stops the reread entries from being appended after the ones already in
    // memory.
    mLoadedKeys.clear();

    final String encodedList = mSharedPreferences.getString(
      GIF_HISTORY_KEY, null);
    if (!TextUtils.isEmpty(encodedList)) {
      decodeForOldDevices(encodedList, mLoadedKeys);
    }

    // The result is an unmodifiable view of mLoadedKeys, not a copy, so a later store or
    // getCurrentHistory call changes what an earlier caller holds.
    return Collections.unmodifiableList(mLoadedKeys);
  }
}
