/*
 * End-to-end tests of the sticker store against a local content server. They cover the tag tabs
 * and their cached lists, and getting a free pack while a paid pack stays locked after being
 * refused. They also cover the detail page's like, get, delete and share, the retry view after
 * server errors, and a designer's pack list with its cache. packIds reads an adapter's rows,
 * serverPack reads a pack as the server reports it now, and open starts the activity that the last
 * start call queued. Server counts are read fresh through serverPack, so each wait compares them
 * with a value read before the action.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import static com.lorvidor.android.keyboard.KeyboardHarness.idleFor;
import static com.lorvidor.android.keyboard.KeyboardHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.android.keyboard.ContentServerRule;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.server.ContentServer;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.ui.StoreTestHost;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {

    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @After
    public void tearDown() {
        // Runs after every test, including one that fails before switching failures off, so the
        // next test gets a working server.
        StoreTestHost.failServerRequests(false);
    }

    private static List<Integer> packIds(StickerHomeAdapter adapter) {
        List<Integer> ids = new ArrayList<>();
        for (StickerPackData data : adapter.getStickerData()) {
            // A row without a pack is recorded as minus its type, so the designer row of type 2
            // appears as -2 below.
            ids.add(data.getStickerPack() == null ? -data.getType() : data.getStickerPack().getId());
        }
        return ids;
    }

    /**
     * A pack of the Animals tag (3) as the server has it now.
     */
    private static StickerPack serverPack(int packId) {
        try {
            // Parses the tag list on every call, so counts such as downloads and likes are the
            // server's current values.
            for (StickerPack pack : JsonParserUtils.parseStickerPackList(StickerTests.get("v2/stickerpack/tag/3/type/0"))) {
                if (pack.getId() == packId) {
                    return pack;
                }
            }
        } catch (IOException e) {
            // Wrapped as an error so callers, including the lambdas passed to waitFor, need no
            // throws clause.
            throw new AssertionError(e);
        }
        // Reached when the list has no pack with this id.
        throw new AssertionError("no pack " + packId);
    }

    /**
     * Starts the activity the way the app's start call asks for it.
     */
    private static <T extends Activity> T open(Class<T> type) {
        // Takes the oldest activity start queued on the application; the start methods below are
        // given the application as context.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from that very intent, so the activity sees exactly the extras the start call put
        // in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void tagTabsListPacksGetAFreeOneAndLeaveALockedOneLocked() throws Exception {
        KeyboardMainActivity activity = Robolectric.buildActivity(KeyboardMainActivity.class,
                new Intent().putExtra("source", 4)).setup().get();
        StickerFragment stickers = (StickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_sticker);
        ViewPager pager = stickers.getView().findViewById(R.id.id_stickynavlayout_viewpager);

        // The server's tags are cached for the tabs: local first, then one list per tag, the hot one shown.
        waitFor(() -> !CacheFileUtil.readJson(activity, "main_sticker_tag_list_cache", false).isEmpty());
        assertEquals(StickerTests.get("stickerpack/tags"), CacheFileUtil.readJson(activity, "main_sticker_tag_list_cache", false));
        // Four pages: local plus one per tag, so the server has three tags.
        assertEquals(4, stickers.mAdapter.getCount());
        assertTrue(stickers.mAdapter.getItem(0) instanceof LocalStickerFragment);
        // The pager opens on index 1, the hot tab, not on the local page.
        assertEquals(1, pager.getCurrentItem());

        // Hot tab: the server's hot list (most downloaded first), the designer row last, the banners.
        StickerHomeFragment hot = (StickerHomeFragment) stickers.mAdapter.getItem(1);
        RecyclerView hotList = hot.getView().findViewById(R.id.recycler_view);
        StickerHomeAdapter hotAdapter = (StickerHomeAdapter) hotList.getAdapter();
        // Waits for the hot list's cache so the adapter holds the server's data.
        waitFor(() -> !CacheFileUtil.readJson(activity, "main_sticker_list_cache_2", false).isEmpty());
        // Packs in server order, then -2 for the designer row.
        assertEquals("[17, 1, 4, 25, -2]", packIds(hotAdapter).toString());
        LinearLayout bannerDots = hot.getView().findViewById(R.id.ll_indicator);
        // Three indicator dots, one per banner.
        assertEquals(3, bannerDots.getChildCount());

        // A row moved down by an update (a new pack on top) still opens its own pack.
        RecyclerView.ViewHolder first = hotList.findViewHolderForAdapterPosition(0);
        // Copies the rows and inserts a new one at 0, which shifts the old first row to position
        // 1.
        List<StickerPackData> updated = new ArrayList<>(hotAdapter.getStickerData());
        StickerPackData newPack = new StickerPackData();
        newPack.setType(3);
        newPack.setStickerPack(JsonParserUtils.parseStickerPackList(StickerTests.get("v2/stickerpack/tag/3/type/0")).get(1));
        updated.add(0, newPack);
        // The holder taken before the update still shows the old first row, and its click must
        // open that pack, 17, not the one now at its position.
        hotAdapter.setStickerList(updated);
        first.itemView.performClick();
        StickerPack opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra("stickerPack");
        assertEquals(17, opened.getId());

        // Animals tab: get on the free pack 21 installs it, and the server counts the download.
        pager.setCurrentItem(2);
        StickerHomeFragment animals = (StickerHomeFragment) stickers.mAdapter.getItem(2);
        RecyclerView list = animals.getView().findViewById(R.id.recycler_view);
        // Four rows on the Animals tab.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("[25, 21, 4, 1]", packIds((StickerHomeAdapter) list.getAdapter()).toString());
        // Download count read before the get, for the comparison after the server counts it.
        int downloads = serverPack(21).getDownloads();
        // Row 1 holds pack 21.
        StickerHomeAdapter.NewStickerViewHolder frog = (StickerHomeAdapter.NewStickerViewHolder) list.findViewHolderForAdapterPosition(1);
        frog.stickerGetBt.performClick();
        // Its row reused for the locked pack 25 within the two seconds keeps showing pack 25.
        StickerHomeAdapter animalPacks = (StickerHomeAdapter) list.getAdapter();
        // Rebinds the same holder to row 0, pack 25, while the get of 21 is still running.
        animalPacks.bindViewHolder(frog, 0);
        File dir = new File(StickerUtil.getStickerDirectory(activity), "21");
        // Both icons being present means the download has written the pack folder.
        waitFor(() -> new File(dir, "icon.png").exists() && new File(dir, "tab_icon.png").exists());
        assertEquals("Green Frog", StickerUtil.getStickerAddOn(dir).getName());
        // The install also fills pack 21's search rows.
        assertEquals(7, StickerTests.searchRows(21));
        waitFor(() -> serverPack(21).getDownloads() == downloads + 1);
        // Moves the clock 2 s, past the window named above, so any delayed update meant for 21 has
        // had its chance to run.
        idleFor(2000);
        // The reused holder shows pack 25's download count, not 21's.
        assertEquals(String.valueOf(animalPacks.getStickerData().get(0).getStickerPack().getDownloads()), frog.downloadSize.getText().toString());
        // It also lacks the added label that a late update for 21 would set.
        assertNotEquals(activity.getString(R.string.sticker_added_text), frog.downloadStateText.getText().toString());
        // Bound back to row 1, the holder shows 21 as added, so the install was recorded.
        animalPacks.bindViewHolder(frog, 1);
        assertEquals(activity.getString(R.string.sticker_added_text), frog.downloadStateText.getText().toString());

        // The paid pack 25: buying and unlocking by ad are both refused, so it stays locked.
        ((StickerHomeAdapter.NewStickerViewHolder) list.findViewHolderForAdapterPosition(0)).stickerGetBt.performClick();
        Dialog buyDialog = ShadowDialog.getLatestDialog();
        // Both price fields of the buy dialog show the same price.
        assertEquals("$0.99", ((TextView) buyDialog.findViewById(R.id.new_price)).getText().toString());
        assertEquals("$0.99", ((TextView) buyDialog.findViewById(R.id.old_price)).getText().toString());
        // The purchase attempt ends with the item-unavailable toast.
        buyDialog.findViewById(R.id.buy).performClick();
        idleFor(100);
        assertEquals(activity.getString(R.string.purchase_error_item_unavailable), ShadowToast.getTextOfLatestToast());
        // The free route opens a second dialog holding the unlock button.
        buyDialog.findViewById(R.id.free).performClick();
        idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_bt).performClick();
        idleFor(100);
        // The rewarded ad fails, so nothing unlocks the pack.
        assertEquals(activity.getString(R.string.rewarded_ad_error_tip), ShadowToast.getTextOfLatestToast());
        StickerPack fox = ((StickerHomeAdapter) list.getAdapter()).getStickerData().get(0).getStickerPack();
        // State 3, the locked one, and no folder for 25 on disk.
        assertEquals(3, StickerUtil.checkStickerDownloadState(fox));
        assertFalse(new File(StickerUtil.getStickerDirectory(activity), "25").exists());
    }

    @Test
    public void detailPageLikesGetsDeletesAndSharesOneSticker() throws Exception {
        StickerPack frog = serverPack(21);
        // Started with the application as context, so the intent is queued where open looks for
        // it.
        StickerDetailActivity.startStickerDetailActivity(RuntimeEnvironment.getApplication(), frog, 1);
        StickerDetailActivity detail = open(StickerDetailActivity.class);
        assertEquals("Green Frog", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // One tag and three stickers, as the server's pack has them.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.tags)).getAdapter().getItemCount());
        RecyclerView grid = detail.findViewById(R.id.sticker_detail_recyclerview);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Oto Berg", ((TextView) detail.findViewById(R.id.auther_name)).getText().toString());

        // Like: the server's count moves, and the like is kept for the next visit.
        detail.findViewById(R.id.bottom_like_bt).performClick();
        // frog holds the count from before the like, so the server's count must be exactly one
        // higher.
        waitFor(() -> serverPack(21).getLikes() == frog.getLikes() + 1);
        StickerDetailActivity.startStickerDetailActivity(RuntimeEnvironment.getApplication(), frog, 1);
        StickerDetailActivity again = open(StickerDetailActivity.class);
        // The intent still carries frog with the old count, so the extra like shown must come from
        // the like kept by the first visit.
        assertEquals(String.valueOf(frog.getLikes() + 1), ((TextView) again.findViewById(R.id.like_size)).getText().toString());
        // No listener on the like button, so the pack cannot be liked twice.
        assertFalse(again.findViewById(R.id.bottom_like_bt).hasOnClickListeners());

        // Get installs the pack; on an installed pack the button deletes it, files and search rows.
        TextView button = detail.findViewById(R.id.sticker_get_bt_text);
        // The get button is used on the first detail page; again was only needed for the like
        // check.
        detail.findViewById(R.id.sticker_get_bt).performClick();
        File dir = new File(StickerUtil.getStickerDirectory(detail), "21");
        // tab_icon.png being written means the pack folder is in place.
        waitFor(() -> new File(dir, "tab_icon.png").exists());
        // Moves the clock 2 s before the label is read.
        idleFor(2000);
        assertEquals(detail.getString(R.string.sticker_added_text), button.getText().toString());
        // On an installed pack the same button asks to delete, and the positive button confirms.
        detail.findViewById(R.id.sticker_get_bt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the confirm posted before the folder and the search rows are checked.
        idleFor(0);
        assertFalse(dir.exists());
        assertEquals(0, StickerTests.searchRows(21));
        // The label goes back to the get text.
        assertEquals(detail.getString(R.string.sticker_get_text), button.getText().toString());

        // Tapping a sticker opens the share card, which shares the sticker as a file.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        StickerShareActivity share = open(StickerShareActivity.class);
        share.findViewById(R.id.share_icon4).performClick();
        // Peeks rather than takes, so the intent stays queued for the next line.
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        // The started intent is a chooser wrapping the ACTION_SEND intent.
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The message prints the full Uri if the suffix check fails.
        assertTrue(stream.toString(), stream.getPath().endsWith("/share_temp.png"));
        // The shared file sits in the sticker directory and is not empty.
        assertTrue(new File(StickerUtil.getStickerDirectory(detail), "share_sticker/share_temp.png").length() > 0);

        // Made again from its intent, as on rotation, the card still has the sticker.
        StickerShareActivity recreated = Robolectric.buildActivity(StickerShareActivity.class, share.getIntent()).setup().recreate().get();
        assertTrue(recreated.findViewById(R.id.share_card).hasOnClickListeners());
    }

    @Test
    public void aTagTabThatGetsAServerErrorOffersTryAgain() {
        KeyboardMainActivity activity = Robolectric.buildActivity(KeyboardMainActivity.class,
                new Intent().putExtra("source", 4)).setup().get();
        StickerFragment stickers = (StickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_sticker);
        // Waits for the tag tabs, so page 2 exists before the switch.
        waitFor(() -> stickers.mAdapter.getCount() == 4);
        // Switched on only after the tabs have loaded, so only the tag page's own requests fail.
        StoreTestHost.failServerRequests(true);
        ((ViewPager) stickers.getView().findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(2);
        View page = stickers.mAdapter.getItem(2).getView();
        // Two rounds show the try-again view returns after a retry that fails as well.
        for (int attempt = 0; attempt < 2; attempt++) {
            waitFor(() -> page.findViewById(R.id.try_again_button).isShown());
            // The progress view is hidden while the retry button shows.
            assertFalse(page.findViewById(R.id.progress).isShown());
            page.findViewById(R.id.try_again_button).performClick();
            // A click shows the progress view at once, before the failing request answers.
            assertTrue(page.findViewById(R.id.progress).isShown());
        }
    }

    @Test
    public void designerPageListsTheAuthorsPacks() throws Exception {
        // The author of pack 1, read from the server's Animals list.
        Author author = serverPack(1).getAuthor();
        DesignerActivity.startStickerDesignerActivity(RuntimeEnvironment.getApplication(), author);
        DesignerActivity designer = open(DesignerActivity.class);
        // The designer page draws under a transparent status bar.
        assertEquals(Color.TRANSPARENT, designer.getWindow().getStatusBarColor());
        RecyclerView list = designer.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The author's three packs, with no row lacking a pack.
        assertEquals("[22, 17, 1]", packIds((StickerHomeAdapter) list.getAdapter()).toString());
        assertEquals("Mira Lane", ((TextView) designer.findViewById(R.id.name)).getText().toString());

        // A further page (this author's second is empty) leaves the first page's cache, which
        // shows when the page is opened again with the server down.
        SmartRefreshLayout refresh = designer.findViewById(R.id.smart_refresh);
        ReflectionHelpers.setField(refresh, "mState", 4); // loading, as a pull up leaves it
        // Calls the layout's load-more listener directly, as a pull up would, so the next page is
        // requested.
        ReflectionHelpers.<OnLoadMoreListener>getField(refresh, "mOnLoadMoreListener").onLoadMore(refresh);
        waitFor(() -> ReflectionHelpers.<Integer>getField(refresh, "mState") == 0);
        // With the server stopped, the next open can only show what the first page's cache holds.
        ContentServer.stop();
        DesignerActivity.startStickerDesignerActivity(RuntimeEnvironment.getApplication(), author);
        RecyclerView cached = open(DesignerActivity.class).findViewById(R.id.recycler_view);
        // The empty second page did not overwrite the cache: the same three packs show.
        assertEquals("[22, 17, 1]", packIds((StickerHomeAdapter) cached.getAdapter()).toString());
    }
}
