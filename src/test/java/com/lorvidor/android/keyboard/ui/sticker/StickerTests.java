/*
 * Helpers for the sticker tests. get fetches a path from the HTTP server at SERVER and returns the
 * body as text. searchRows counts the rows the app's content provider returns for one sticker
 * pack. Neither keeps any state between calls.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorvidor.android.keyboard.search.StickerProvider;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What the sticker tests share: reading the stand-in content server and the search table.
 */
final class StickerTests {

    static final String SERVER = "http://127.0.0.1:8765/";

    private StickerTests() {
    }

    /**
     * Copies the response body in 4096-byte chunks until read returns -1, then decodes it as
     * UTF-8. An error status makes getInputStream throw an IOException, which reaches the calling
     * test. Only the stream is closed, not the connection.
     */
    static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Queries the sticker table under StickerProvider.CONTENT_URI, with the pack id bound as a
     * string argument. The result is how many rows match; try-with-resources closes the cursor.
     */
    static int searchRows(int packId) {
        Context context = RuntimeEnvironment.getApplication();
        try (Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(StickerProvider.CONTENT_URI, "sticker"),
                null, "sticker_pack_id = ?", new String[]{String.valueOf(packId)}, null)) {
            return cursor.getCount();
        }
    }
}
