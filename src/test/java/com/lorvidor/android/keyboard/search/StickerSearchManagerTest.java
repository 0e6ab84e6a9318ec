/*
 * Runs the sticker suggestion flow end to end on a keyboard harness. Stickers reach the provider
 * table from the app's first start, from a base-sticker download and from saveSticker followed by
 * insertAll. Typed text is then matched against their tags, and a pop-up offers the matches. The
 * helpers read rows straight from the provider and take the latest pop-up window after the typing
 * pause. The tests check that a tap sends an image and clears the matched word, that the sent
 * sticker's priority rises, and which field types and IME actions allow suggestions.
 */
package com.lorvidor.android.keyboard.search;

import static com.lorvidor.android.keyboard.KeyboardHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.inputmethod.latin.RichInputConnection;
import com.lorvidor.android.keyboard.ContentServerRule;
import com.lorvidor.android.keyboard.KeyboardHarness;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.TestKiwiApplication;
import com.lorvidor.android.keyboard.service.DownloadService;
import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StickerSearchManagerTest {
    /**
     * JUnit applies a rule only to a public field, around each test method.
     */
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Counts rows whose description equals the tag exactly, reusing the priority query.
     */
    private static int rows(String description) {
        return priorities(description).size();
    }

    /**
     * Collects the priority column of every row with this exact description, in cursor order; an
     * unknown tag gives an empty list.
     */
    private static List<Integer> priorities(String description) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(StickerProvider.CONTENT_URI, "sticker"), new String[]{"priority"},
                "description = ?", new String[]{description}, null);
        List<Integer> priorities = new ArrayList<>();
        while (cursor.moveToNext()) {
            priorities.add(cursor.getInt(0));
        }
        cursor.close();
        return priorities;
    }

    /** The pop-up shown after the typing pause, or null. */
    private static SearchStickerView popup() {
        // Advances 300 ms so the typing pause passes. Only a SearchStickerView that is still
        // showing counts, so a closed pop-up or an unrelated one yields null.
        KeyboardHarness.idleFor(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup instanceof SearchStickerView && popup.isShowing() ? (SearchStickerView) popup : null;
    }

    @Test
    public void typingATagOfAnInstalledStickerShowsItAndATapSendsIt() throws Exception {
        KeyboardHarness h = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, true);
        // The table has the tags of the packs the first start installed (pack 1 among them) and
        // gets the base-expression stickers, whose update the keyboard service starts.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The keyboard's first start queues a started-service intent of type base_sticker_update.
        // Robolectric only records started services, so the test runs it by hand with
        // startCommand.
        assertEquals("base_sticker_update", update.getStringExtra("type"));
        Robolectric.buildService(DownloadService.class, update).create().startCommand(0, 1);
        // The download is done once exactly one "smile" row exists.
        KeyboardHarness.waitFor(() -> rows("smile") == 1);

        h.type("hi");
        SearchStickerView first = popup();
        RecyclerView list = first.getContentView().findViewById(R.id.sticker_list);
        // At this point exactly one sticker carries the tag "hi".
        assertEquals(1, list.getAdapter().getItemCount());
        // A letter more matches nothing: the pop-up shown closes.
        h.type("x");
        assertNull(popup());
        assertFalse(first.isShowing());

        // Deleting the "x" returns the text to "hi". This shows a new pop-up instance instead of
        // reopening the closed one.
        h.tap(h.inputView().findViewById(R.id.engine_key_delete));
        SearchStickerView second = popup();
        assertNotSame(first, second);
        View item = second.getContentView();
        // The image loads asynchronously, so the tap waits until the loading view has left the
        // item.
        KeyboardHarness.waitFor(() -> find(item, View.class, v -> v.getId() == R.id.load_view) == null);
        h.tap(find(item, ImageView.class, v -> v.getId() == R.id.sticker_view));
        // The sticker is sent as an image whose path ends in glide_copy/temp.gif, and the typed
        // tag is removed from the field.
        assertTrue(h.waitForImage(1).endsWith("/glide_copy/temp.gif"));
        assertEquals("", h.text());
        assertFalse(second.isShowing());
        // The sent sticker rises, to come first next time.
        assertEquals(Collections.singletonList(1), priorities("hi"));

        // A tag of a base-expression sticker.
        h.type("smile");
        assertNotNull(popup());

        // After input restarts in a password field, suggestions are off, so the same tag shows no
        // pop-up.
        h.startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, true);
        h.type("hi");
        assertNull(popup());
    }

    @Test
    public void aStickerForTheLastWordTypedReplacesThatWordOnly() throws Exception {
        KeyboardHarness h = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, true);
        KeyboardHarness.waitFor(() -> rows("hi") > 0);
        // The trailing space still leaves "hi" as the last word. Only that word is replaced, so
        // "we " remains.
        h.type("we hi ");
        View item = popup().getContentView();
        KeyboardHarness.waitFor(() -> find(item, View.class, v -> v.getId() == R.id.load_view) == null);
        h.tap(find(item, ImageView.class, v -> v.getId() == R.id.sticker_view));
        h.waitForImage(1);
        assertEquals("we ", h.text());
    }

    /**
     * The description holds several tags joined by "&&", and the URL follows the pack-4 image
     * path.
     */
    private static Sticker sticker(int id, String description) {
        Sticker sticker = new Sticker();
        sticker.setId(id);
        sticker.setDescription(description);
        sticker.setFullUrl("http://127.0.0.1:8765/img/pack/4/" + id + ".png");
        return sticker;
    }

    @Test
    public void theWholeFieldTextMatchesATagIgnoringCaseInPlainTextFieldsOnly() throws Exception {
        KeyboardHarness h = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, true);
        StickerSearchManager manager = StickerSearchManager.getInstance();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A tag repeated in one sticker is stored once; the same image in two packs is shown once.
        manager.saveSticker(operations, "4", sticker(41, "orca&&hi&&orca&&w"), null);
        manager.saveSticker(operations, "-1", sticker(41, "orca"), "");
        manager.insertAll(RuntimeEnvironment.getApplication(), operations);
        assertEquals(2, rows("orca"));

        RichInputConnection connection = new RichInputConnection(h.ime);
        // searchSticker returns true when it shows a pop-up. "ORCA" matches regardless of case,
        // but a prefix, a two-word text and the one-letter tag "w" do not.
        assertTrue(manager.searchSticker(null, connection, "ORCA", h.ime));
        assertEquals(1, ((RecyclerView) popup().getContentView().findViewById(R.id.sticker_list)).getAdapter().getItemCount());
        assertFalse(manager.searchSticker(null, connection, "orc", h.ime));
        assertFalse(manager.searchSticker(null, connection, "hi orca", h.ime));
        // Too short to suggest.
        assertFalse(manager.searchSticker(null, connection, "w", h.ime));

        EditorInfo info = new EditorInfo();
        int text = InputType.TYPE_CLASS_TEXT;
        // Password variants, email, URI, number-password, phone, datetime and null input types all
        // refuse stickers. Plain text, including the cap-sentences, multi-line, short-message and
        // cap-words flags, allows them. Each failure names the hex input type.
        for (int refused : new int[]{text | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                text | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD, text | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                text | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, text | InputType.TYPE_TEXT_VARIATION_URI,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, InputType.TYPE_CLASS_PHONE,
                InputType.TYPE_CLASS_DATETIME, InputType.TYPE_NULL}) {
            info.inputType = refused;
            assertFalse(Integer.toHexString(refused), manager.isSendInputType(info));
        }
        for (int allowed : new int[]{text, text | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                text | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE, text | InputType.TYPE_TEXT_FLAG_CAP_WORDS}) {
            info.inputType = allowed;
            assertTrue(Integer.toHexString(allowed), manager.isSendInputType(info));
        }
        // A search action refuses sending stickers, and a send action allows it.
        info.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        assertFalse(manager.isSendImeOptions(info));
        info.imeOptions = EditorInfo.IME_ACTION_SEND;
        assertTrue(manager.isSendImeOptions(info));
    }

    /** At its first start the app finds a pack in place, as the copy of a default pack leaves it. */
    public static class FirstStartApplication extends TestKiwiApplication {
        @Override
        public void onCreate() {
            // Writes pack 99's package.json under files/stickers/99 before super.onCreate, so the
            // first start finds it on disk. Its one sticker, 991, has the tags "zebra" and "hi".
            File pack = new File(getFilesDir(), "stickers/99");
            pack.mkdirs();
            try (FileWriter out = new FileWriter(new File(pack, "package.json"))) {
                out.write("{\"id\":99,\"name\":\"Zebra\",\"free\":true,\"stickers\":[{\"id\":991,"
                        + "\"description\":\"zebra&&hi\",\"url_f\":\"http://127.0.0.1:8765/img/pack/99/991.png\"}]}");
            } catch (IOException e) {
                // A failed write fails the test at once, so the app never starts without the pack.
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    @Test
    @Config(application = FirstStartApplication.class)
    public void theDefaultPacksGetTheirRowsOnceAtTheFirstStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Waits for the init flag that the first start sets. The extra loadLocalSticker call must
        // not add rows again, so "zebra" still has exactly one.
        KeyboardHarness.waitFor(() -> SharedPrefsUtil.getStickerSearchInit(context));
        StickerSearchManager.getInstance().loadLocalSticker();
        assertEquals(1, rows("zebra"));
    }
}
