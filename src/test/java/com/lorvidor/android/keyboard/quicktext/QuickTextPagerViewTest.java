/*
 * Robolectric tests of the quick-text panel, which opens from the keyboard's quick-text key and
 * pages its tabs in a top pager: 0 emoji, 1 stickers, 2 GIFs, 3 kaomoji. Each tab holds a category
 * sub-pager. open toggles the panel closed and open again so recent lists are rebuilt, and cell
 * and cellAt find items on the shown category page. Text goes into the harness's editor. Stickers
 * and GIFs reach the editor through commitContent, so their tests build the harness with images
 * accepted and read the uris back through waitForImage. The content server rule serves the
 * stickers and GIFs.
 */
package com.lorvidor.android.keyboard.quicktext;

import static com.lorvidor.android.keyboard.KeyboardHarness.currentPage;
import static com.lorvidor.android.keyboard.KeyboardHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvidor.android.keyboard.ContentServerRule;
import com.lorvidor.android.keyboard.KeyboardHarness;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.quicktext.kaomoji.KaomojiHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerHistoryRecords;
import com.lorvidor.android.keyboard.ui.sticker.StickerGalleryRecords;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickTextPagerViewTest {
    @Rule
    public final ContentServerRule server = new ContentServerRule();
    /**
     * Built at the start of each test; the helpers below use it.
     */
    private KeyboardHarness h;

    /** Opens the panel afresh on the top tab. */
    private void open(int tab) {
        View key = h.inputView().findViewById(R.id.engine_key_quick_text);
        // If the panel is already open, the first tap closes it, so the next tap always opens a
        // fresh panel.
        if (topPager().isShown()) {
            h.tap(key);
        }
        h.tap(key);
        // Jumps to the tab without animation; the idle then lets the tab's pages bind.
        topPager().setCurrentItem(tab, false);
        KeyboardHarness.idle();
    }

    private ViewPager topPager() {
        return h.inputView().findViewById(R.id.quick_text_keyboards_pager);
    }

    /** The category pager of the top tab shown. */
    private ViewPager subPager() {
        // Looks only inside the top page now shown, since other tabs' pages also hold a sub-pager.
        return currentPage(topPager()).findViewById(R.id.quick_text_sub_keyboards_pager);
    }

    private TextView cell(String text) {
        // With null text, the first flow_item on the shown category page matches; otherwise its
        // text must equal the given text.
        return find(currentPage(subPager()), TextView.class,
                v -> v.getId() == R.id.flow_item && (text == null || text.equals(v.getText().toString())));
    }

    @Test
    public void emojiAndKaomojiTabsTypeIntoTheEditor() throws Exception {
        h = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false);
        open(0);
        // The emoji tab opens on the smileys page.
        TextView smiley = cell(null);
        String smileyText = smiley.getText().toString();
        h.tap(smiley);
        assertEquals(smileyText, h.text());

        // A long press on thumbs up shows its skin tones; one of them is typed.
        subPager().setCurrentItem(2, false);
        KeyboardHarness.idle();
        // U+1F44D is thumbs up; U+1F3FB below is the light skin-tone modifier, appended to form
        // the variant.
        String thumbsUp = new String(Character.toChars(0x1f44d));
        cell(thumbsUp).performLongClick();
        // The skin-tone variants are shown in the application's latest popup window.
        ViewGroup variants = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String light = thumbsUp + new String(Character.toChars(0x1f3fb));
        h.tap(find(variants, TextView.class, v -> v.getText().toString().equals(light)));
        // The variant is appended after the smiley typed first.
        assertEquals(smileyText + light, h.text());

        // Opened again, the recent page lists the last emoji first.
        open(0);
        // Page 0 is the recent page: the variant just typed comes first, then the smiley.
        subPager().setCurrentItem(0, false);
        KeyboardHarness.idle();
        ViewGroup recent = (ViewGroup) currentPage(subPager());
        assertEquals(light, ((TextView) recent.getChildAt(0)).getText().toString());
        assertEquals(smileyText, ((TextView) recent.getChildAt(1)).getText().toString());

        // The kaomoji tab: the sixteen categories of the asset; a chip types its kaomoji.
        open(3);
        TabLayout categories = currentPage(topPager()).findViewById(R.id.tl_sub_quick_text);
        assertEquals(16, categories.getTabCount());
        assertEquals("Excited", categories.getTabAt(0).getText().toString());
        // The last tab title uses the typographic apostrophe U+2019.
        assertEquals("New Year\u2019s", categories.getTabAt(15).getText().toString());
        TextView kaomoji = cell(null);
        String kaomojiText = kaomoji.getText().toString();
        h.tap(kaomoji);
        // The kaomoji is appended after the two emoji typed before.
        assertEquals(smileyText + light + kaomojiText, h.text());
    }

    /** The shown page's cell at the adapter position. */
    private View cellAt(int position) {
        // On the sticker tab, each category page is itself a RecyclerView.
        RecyclerView list = (RecyclerView) currentPage(subPager());
        list.scrollToPosition(position);
        KeyboardHarness.idle();
        // Scrolling and idling bind the row; the tap target is the sticker_item view inside it.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sticker_item);
    }

    @Test
    public void stickerTabSendsPackRecentAndPersonalStickersAsImages() throws Exception {
        h = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, true);
        Context context = RuntimeEnvironment.getApplication();
        // The packs the first start installed, pack 1 first in the user's order.
        SharedPrefsUtil.setStickerAddOnSort(context, "1,4,17");
        File personal = new File(context.getFilesDir(), "personal.png");
        try (FileOutputStream out = new FileOutputStream(personal)) {
            // An 8×8 blank PNG, stored as a personal sticker through the gallery records.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        new StickerGalleryRecords(prefs).store(personal.getPath());
        // The pack's page was the last one shown (page 0 is the favourites).
        prefs.edit().putInt("last_sticker_position", 1).apply();

        open(1);
        assertEquals(1, subPager().getCurrentItem());
        h.tap(cellAt(0));
        // The first cell of pack 1 is sent from the sticker cache as 11.gif.
        assertTrue(h.waitForImage(1).endsWith("/sticker_cache/11.gif"));
        // The favourites page, bound beside it, left the app-wide sticker options as they were.
        assertEquals(-1, KiwiApplication.getStickerRequestOptions(context).getOverrideWidth());

        // Opened again, the favourites list the sticker last among the recent ones, then the
        // personal sticker.
        open(1);
        subPager().setCurrentItem(0, false);
        KeyboardHarness.idle();
        // Positions 5, 1 and 7 hold the sticker just sent, the first starting sticker and the
        // personal one, as the expected file names below check.
        h.tap(cellAt(5));
        assertTrue(h.waitForImage(2).endsWith("/sticker_cache/11.gif"));
        // The first of the four a new user starts with, from the sticker-image server.
        h.tap(cellAt(1));
        assertTrue(h.waitForImage(3).endsWith("/sticker_cache/30.gif"));
        h.tap(cellAt(7));
        // The personal sticker is sent from its own file, not from the cache.
        assertTrue(h.waitForImage(4).endsWith("/personal.png"));
    }

    @Test
    public void gifTabSendsTrendingAndRecentGifsAsImages() throws Exception {
        h = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, true);
        open(2);
        // Trending, from the Giphy stand-in; a cell is sent once its GIF has loaded.
        KeyboardHarness.waitFor(() -> find(currentPage(subPager()), ProgressBar.class, v -> true) == null
                && find(currentPage(subPager()), ImageView.class, v -> v.getId() == R.id.flow_item) != null);
        h.tap(find(currentPage(subPager()), ImageView.class, v -> v.getId() == R.id.flow_item));
        // The GIF is sent from a copy under glide_copy, always named temp.gif.
        assertTrue(h.waitForImage(1).endsWith("/glide_copy/temp.gif"));

        // Opened again, "Recent" comes first and shows the GIF sent.
        open(2);
        TabLayout categories = currentPage(topPager()).findViewById(R.id.tl_sub_quick_text);
        // Once a GIF has been sent, the tab's first category is the "Recent" string, and the panel
        // opens on it.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.melons_recent_record), categories.getTabAt(0).getText().toString());
        assertEquals(0, subPager().getCurrentItem());
        RecyclerView recent = (RecyclerView) currentPage(subPager()).findViewById(R.id.flow_recycler_view);
        // Exactly one recent GIF: the one sent above.
        assertEquals(1, recent.getAdapter().getItemCount());
        KeyboardHarness.waitFor(() -> find(currentPage(subPager()), ProgressBar.class, v -> true) == null);
        h.tap(find(recent, ImageView.class, v -> v.getId() == R.id.flow_item));
        assertTrue(h.waitForImage(2).endsWith("/glide_copy/temp.gif"));
    }

    @Test
    public void recentKaomojiAndStickersWithCommasComeBackWhole() throws Exception {
        h = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, true);
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The kaomoji and the sticker descriptions below contain commas. Getting them back
        // unchanged shows the records keep each entry whole.
        new KaomojiHistoryRecords(prefs).store("(,,>\uFE4F<,,)");
        String images = context.getString(R.string.sticker_image_base_url) + "stickerpack/";
        StickerHistoryRecords stickers = new StickerHistoryRecords(prefs);
        stickers.store(images + "4/sticker/sticker_30_1539150852.gif", 30, "Bye, bye");
        stickers.store(images + "1/sticker/sticker_3_1539151189.gif", 3, "Love u");

        open(3);
        h.tap(cell(null));
        // Only the stored kaomoji is typed, so it came back whole from the records.
        assertEquals("(,,>\uFE4F<,,)", h.text());
        // The favourites: a header, then 189, 190, 30 and 3.
        open(1);
        subPager().setCurrentItem(0, false);
        KeyboardHarness.idle();
        // Position 3 is sticker 30: header at 0, then 189, 190, and 30.
        h.tap(cellAt(3));
        assertTrue(h.waitForImage(1).endsWith("/30.gif"));
    }

    @Test
    public void gifThatCannotBeSharedToASearchFieldShowsAFailureToast() throws Exception {
        h = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false);
        // A search field: the fallback there is a toast.
        h.ime.getCurrentInputEditorInfo().imeOptions = EditorInfo.IME_ACTION_SEARCH;
        // The editor's app lists a GIF share activity, but no activity starts.
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = h.ime.getCurrentInputEditorInfo().packageName;
        share.activityInfo.name = "Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/gif"), share);
        // With checkActivities on, starting an activity the package manager can't resolve throws,
        // so the share attempt fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open(2);
        KeyboardHarness.waitFor(() -> find(currentPage(subPager()), ProgressBar.class, v -> true) == null
                && find(currentPage(subPager()), ImageView.class, v -> v.getId() == R.id.flow_item) != null);
        h.tap(find(currentPage(subPager()), ImageView.class, v -> v.getId() == R.id.flow_item));
        String fail = RuntimeEnvironment.getApplication().getString(R.string.gif_share_fail);
        // Passes once the latest toast shows the GIF share failure text; waitFor fails the test
        // after 30 s.
        KeyboardHarness.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
    }
}
