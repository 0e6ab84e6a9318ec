/*
 * Keeps the most recently sent stickers, up to eight, as a SharedPreferences string and mirrors
 * them in an in-memory list ordered oldest first. The constructor and getCurrentHistory both
 * decode the stored string. With nothing stored, they fall back to four built-in entries whose
 * image base URL comes from a string resource. store moves or appends the entry at the end, drops
 * the oldest entries beyond eight, and writes the whole list back.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerHistoryRecords {
    private static final String TAG = "StickerHistoryRecords";
    /**
     * Bounds both decoding and store, so neither the stored string nor the list holds more than
     * eight entries.
     */
    private static final int HISTORY_MAX_SIZE = 8;
    private final SharedPreferences mSharedPreferences;
    private static final String STICKER_HISTORY = "sticker_history_key";
    private static final String DEFAULT_STICKERS_HISTORY = "30,Bye,http://img.stickers.example/stickerpack/4/sticker/sticker_30_1539150852.gif," +
            "3,Love u,http://img.stickers.example/stickerpack/1/sticker/sticker_3_1539151189.gif,"
            + "189,hello,http://img.stickers.example/stickerpack/17/sticker/sticker_189_1539142545.gif," +
            "190,Hi,http://img.stickers.example/stickerpack/17/sticker/sticker_190_1539142550.gif,";
    /** The sticker-image server that the defaults name. */
    private static final String STICKER_IMAGE_SERVER = "http://img.stickers.example/";
    /**
     * One list reused for every load: getCurrentHistory clears and refills it, and store edits it
     * in place.
     */
    private final List<HistorySticker> mLoadedKeys;

    public StickerHistoryRecords(SharedPreferences preferences) {
        mSharedPreferences = preferences;
        mLoadedKeys = new ArrayList<>(HISTORY_MAX_SIZE);
        // With no saved key, the defaults are decoded as if they had been stored, but they are not
        // written until the first store.
        final String records = preferences.getString(STICKER_HISTORY, getDefaultStickersHistory());
        if (!TextUtils.isEmpty(records)) decodeForOldDevices(records, mLoadedKeys);
    }

    /** The defaults, their images on the sticker-image server that sticker_image_base_url names. */
    private static String getDefaultStickersHistory() {
        return DEFAULT_STICKERS_HISTORY.replace(STICKER_IMAGE_SERVER,
                KiwiApplication.getContext().getString(R.string.sticker_image_base_url));
    }

    // Entries are stored as consecutive "id,name,path," triples.
    private static void decodeForOldDevices(String encodedString, List<HistorySticker> outputList) {
        final String[] split = encodedString.split(",");
        // The loop stops once fewer than three fields remain or 8 entries are loaded; for example,
        // 13 fields yield 4 entries and the last field is ignored. Names are stored URI-encoded,
        // so a comma in one cannot shift the later fields; paths must not contain commas. A
        // non-numeric id throws NumberFormatException.
        for (int i = 0; i + 2 < split.length && outputList.size() < HISTORY_MAX_SIZE; i += 3) {
            final String id = split[i];
            final String name = Uri.decode(split[i + 1]);
            final String path = split[i + 2];
            outputList.add(new HistorySticker(name, Integer.valueOf(id), path));
        }
    }

    /**
     * A sticker already present, matched by id, moves to the end, so the newest entry is always
     * last. For example, with eight entries, storing a new id appends a ninth and the loop drops
     * index 0, the oldest, leaving eight. Storing id 3 when it is already present moves it to the
     * end and keeps the count unchanged.
     */
    public void store(String path, int id, String name) {
        final HistorySticker sticker = new HistorySticker(name, id, path);
        mLoadedKeys.remove(sticker);
        mLoadedKeys.add(sticker);
        while (mLoadedKeys.size() > HISTORY_MAX_SIZE) mLoadedKeys.remove(0);

        // Every store rewrites the full list, not just the new entry.
        final String encoded = encodeForOldDevices(mLoadedKeys);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(STICKER_HISTORY, encoded);
        // apply saves asynchronously and does not report failures.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Each entry becomes id, encoded name and path, each followed by a comma. For id 3, name "Love
     * u" and path p this gives 3,Love%20u,p, which decodeForOldDevices reads back as the same
     * triple.
     */
    private static String encodeForOldDevices(List<HistorySticker> stickers) {
        final StringBuilder combinedString = new StringBuilder();
        for (int i = 0; i < stickers.size(); ++i) {
            final HistorySticker sticker = stickers.get(i);
            combinedString.append(sticker.id);
            combinedString.append(",");
            combinedString.append(Uri.encode(sticker.name));
            combinedString.append(",");
            combinedString.append(sticker.path);
            combinedString.append(",");
        }
        return combinedString.toString();
    }

    /**
     * Reloads from preferences rather than trusting the in-memory list, then returns a read-only
     * view of that same list. Later calls to store or getCurrentHistory change what an earlier
     * returned view shows.
     */
    public List<HistorySticker> getCurrentHistory() {
        mLoadedKeys.clear();
        final String records = mSharedPreferences.getString(STICKER_HISTORY, getDefaultStickersHistory());
        if (!TextUtils.isEmpty(records)) decodeForOldDevices(records, mLoadedKeys);
        return Collections.unmodifiableList(mLoadedKeys);
    }
}
