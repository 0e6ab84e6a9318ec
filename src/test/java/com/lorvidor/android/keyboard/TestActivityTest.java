/*
 * Robolectric test of the app's developer test screen, run with the content server up. It presses
 * each button and checks the effect: a toast and a broadcast, billing setup and query log lines,
 * sticker table rows read back through StickerProvider, and a download whose rows arrive in the
 * background. Last, it checks that the keyboard test activity's content starts with an EditText.
 */
package com.lorvidor.android.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvidor.android.keyboard.search.StickerProvider;
import com.lorvidor.android.keyboard.ui.TestKeyboardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void testScreensBroadcastQueryBillingAndFillTheStickerTable() {
        Application app = RuntimeEnvironment.getApplication();
        TestActivity test = Robolectric.setupActivity(TestActivity.class);

        test.findViewById(R.id.send_dictionary_update_broadcast).performClick();
        // The toast text is the button's own name.
        assertEquals("send_dictionary_update_broadcast", ShadowToast.getTextOfLatestToast());
        assertEquals("com.lorvidor.anysoft.keyboard.inputmethod.dictionarypack.newdict",
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        test.findViewById(R.id.test_language).performClick();
        // Runs the billing callbacks posted to the main thread, so their log lines exist before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("onBillingSetupFinished() billingResponseCode:0"));
        assertTrue(logged("querySkuDetailsAsync subs [stickerpack_test, monthly_subscription]"));

        test.findViewById(R.id.db_test).performClick();
        Cursor rows = app.getContentResolver().query(Uri.withAppendedPath(StickerProvider.CONTENT_URI, "sticker"),
                new String[]{"sticker_id"}, "description = ?", new String[]{"ok"}, null);
        // The fill writes 9131 rows whose description is "ok".
        assertEquals(9131, rows.getCount());
        rows.close();
        test.findViewById(R.id.db_query).performClick();
        // The query button logs the uri of the row it reads.
        assertTrue(logged("content://com.lorvidor.anysoft.keyboard.inputmethod.sticker/sticker/2"));

        // The base-expression stickers, from the content server, each under its tags.
        test.findViewById(R.id.download).performClick();
        // The download runs in the background, so the test polls the provider, for up to 30 s,
        // until the 10 rows with pack id -1 are there.
        KeyboardHarness.waitFor(() -> baseExpressionRows(app) == 10);

        ViewGroup keyboard = Robolectric.setupActivity(TestKeyboardActivity.class).findViewById(android.R.id.content);
        // The content view's first child must itself have an EditText as its first child.
        assertTrue(((ViewGroup) keyboard.getChildAt(0)).getChildAt(0) instanceof EditText);
    }

    /**
     * Counts sticker rows in pack -1, the base-expression pack; the cursor is closed by
     * try-with-resources.
     */
    private static int baseExpressionRows(Application app) {
        try (Cursor rows = app.getContentResolver().query(Uri.withAppendedPath(StickerProvider.CONTENT_URI, "sticker"),
                new String[]{"description"}, "sticker_pack_id = ?", new String[]{"-1"}, null)) {
            return rows.getCount();
        }
    }

    /**
     * Substring match against every message Robolectric has logged.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
