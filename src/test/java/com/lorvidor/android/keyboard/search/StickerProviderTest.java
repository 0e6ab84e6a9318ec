/*
 * Exercises the sticker content provider through the application's ContentResolver. Rows inserted
 * under the "sticker" path are queried back by description with a sub-select and ordered by
 * priority, then one is deleted by pack and description. Insert, query and delete all address the
 * same path built from CONTENT_URI plus "sticker".
 */
package com.lorvidor.android.keyboard.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerProviderTest {

    /**
     * The sticker_id and both URLs are derived from pack and description, so pack "4" with "glad"
     * gives id "4_glad" and local path /stickers/4/glad.png.
     */
    private static ContentValues row(String packId, String description, int priority) {
        ContentValues values = new ContentValues();
        values.put("sticker_pack_id", packId);
        values.put("sticker_id", packId + "_" + description);
        values.put("description", description);
        values.put("local_url", "/stickers/" + packId + "/" + description + ".png");
        values.put("url", "http://localhost/" + description + ".png");
        values.put("priority", priority);
        return values;
    }

    @Test
    public void rowsInsertedAreFoundByDescriptionInPriorityOrder() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.withAppendedPath(StickerProvider.CONTENT_URI, "sticker");
        // Tags the default packs, whose rows the first start writes, do not have.
        resolver.insert(uri, row("4", "glad", 1));
        resolver.insert(uri, row("17", "glad", 5));
        resolver.insert(uri, row("4", "glum", 9));

        // The match on description sits inside an _id sub-select over the sticker table. With
        // "priority desc", pack 17's row (priority 5) comes before pack 4's row (priority 1), and
        // the "glum" row is left out.
        Cursor cursor = resolver.query(uri, new String[]{"sticker_pack_id", "description"},
                " _id in (select _id from sticker where description = ?)", new String[]{"glad"},
                "priority desc");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("17", cursor.getString(0));
        cursor.moveToNext();
        assertEquals("4", cursor.getString(0));
        cursor.close();

        // Only one row has pack 4 and description "glum", so delete reports exactly one row
        // removed.
        assertEquals(1, resolver.delete(uri, "sticker_pack_id = ? and description = ?", new String[]{"4", "glum"}));
        // Appending an id segment after "sticker" gives a null cursor here, not a single-row
        // lookup.
        assertNull(resolver.query(Uri.withAppendedPath(uri, "1"), null, null, null, null));
    }
}
