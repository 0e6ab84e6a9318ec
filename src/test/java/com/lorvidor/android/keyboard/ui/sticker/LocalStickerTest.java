/*
 * Exercises the local sticker page of the sticker fragment. The packs on disk are listed, and a
 * run of the update service raises the bundled packs' versions. In edit mode a drag reorders the
 * list and saves the order, a row opens its pack detail, and a delete removes a pack's files and
 * search rows. Coming back to the page reloads the list in the saved order. ids reads pack ids in
 * the adapter's current order and version reads a pack's version from its folder, so both report
 * the state at the moment they are called. The steps share one test because each builds on the
 * state the previous one left.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import static com.lorvidor.android.keyboard.KeyboardHarness.idleFor;
import static com.lorvidor.android.keyboard.KeyboardHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorvidor.android.keyboard.ContentServerRule;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.TestKiwiApplication;
import com.lorvidor.android.keyboard.service.DownloadService;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.ui.sticker.helper.SimpleItemTouchHelperCallback;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStickerTest {

    @Rule
    public final ContentServerRule server = new ContentServerRule();

    private static List<Integer> ids(LocalStickerFragment.LocalStickerAdapter adapter) {
        List<Integer> ids = new ArrayList<>();
        for (StickerAddOn addOn : adapter.getData()) {
            ids.add(addOn.getId());
        }
        return ids;
    }

    private static int version(Application app, int packId) {
        // Reads the version from the pack stored in the folder named by its id, so the value
        // changes only once that folder has been rewritten.
        return StickerUtil.getStickerAddOn(new File(StickerUtil.getStickerDirectory(app), String.valueOf(packId))).getStickerPack().getVersion();
    }

    @Test
    public void localListUpdatesSortsByDragAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The default packs the first start copied, and pack 21 got from the store.
        StickerPack frog = JsonParserUtils.parseStickerPackList(StickerTests.get("v2/stickerpack/tag/3/type/0")).get(1);
        StickerUtil.cacheStickerPack(app, frog, null);
        // Waits for the application's background start work to settle before the activity is
        // built.
        TestKiwiApplication.settle();

        KeyboardMainActivity activity = Robolectric.buildActivity(KeyboardMainActivity.class,
                new Intent().putExtra("source", 4)).setup().get();
        StickerFragment stickers = (StickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_sticker);
        ViewPager pager = stickers.getView().findViewById(R.id.id_stickynavlayout_viewpager);
        // Page 0 is the local page; mAdapter.getItem(0) below returns that fragment.
        pager.setCurrentItem(0);
        LocalStickerFragment local = (LocalStickerFragment) stickers.mAdapter.getItem(0);
        RecyclerView list = local.getView().findViewById(R.id.recycler_view);
        // Four packs: the defaults 1, 4 and 17, plus 21.
        waitFor(() -> local.getItemCount() == 4);
        LocalStickerFragment.LocalStickerAdapter adapter = (LocalStickerFragment.LocalStickerAdapter) list.getAdapter();
        assertTrue(ids(adapter).containsAll(Arrays.asList(1, 4, 17, 21)));

        // Opening the list asks the server for newer versions: the bundled packs are updated.
        Intent service;
        // Skips other started services until the one whose type extra is sticker_update; if none
        // is queued, service becomes null and the loop condition fails the test.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!"sticker_update".equals(service.getStringExtra("type")));
        // Robolectric does not run a started service by itself, so it is created and handed the
        // intent here, with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        waitFor(() -> version(app, 1) == 2 && version(app, 4) == 2 && version(app, 17) == 2);
        // Pack 21 stays at version 1, so only the bundled packs were given a newer version.
        assertEquals(1, version(app, 21));

        // Edit mode; a drag of the first row onto the second saves the new order.
        TextView edit = local.getView().findViewById(R.id.edit);
        // Frames run only as the clock moves, so the guide's animation can be seen mid-run.
        ShadowChoreographer.setPaused(true);
        // Each click toggles edit mode; entering it turns the label to the save text.
        edit.performClick();
        assertEquals(activity.getString(R.string.local_sticker_save), edit.getText().toString());
        // The sort guide shows; closed with back within its 1 s start delay, nothing moves after.
        Dialog guide = ShadowDialog.getLatestDialog();
        // Back dismisses the guide before its animation has begun.
        guide.onBackPressed();
        // Sixteen 100 ms steps move the clock 1.6 s, past the 1 s start delay, so an animation
        // that still started would have moved the row.
        for (int frame = 0; frame < 16; frame++) {
            idleFor(100);
        }
        // A translation of 0 shows the animation never ran after the dismiss.
        assertEquals(0f, guide.findViewById(R.id.item_top).getTranslationY(), 0f);
        // Frames resume so the list can lay out and animate the drag.
        ShadowChoreographer.setPaused(false);
        List<Integer> order = ids(adapter);
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);
        // Calls onMove directly with the holders at 0 and 1, as the item touch helper would during
        // a drag.
        new SimpleItemTouchHelperCallback(adapter).onMove(list, dragged, list.findViewHolderForAdapterPosition(1));
        // Mirrors the move on the copy: the id at 0 goes to index 1, so [a, b, c, d] becomes [b,
        // a, c, d].
        order.add(1, order.remove(0));
        assertEquals(order, ids(adapter));
        // The saved order is the list without brackets or spaces, so [4, 1, 17, 21] is kept as
        // 4,1,17,21.
        assertEquals(order.toString().replaceAll("[\\[\\] ]", ""), SharedPrefsUtil.getStickerAddOnSort(app));

        // The dragged row opens its own pack, with the local files.
        dragged.itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, detail.getIntExtra("stickerFrom", 0));
        StickerPack opened = detail.getParcelableExtra("stickerPack");
        // dragged now sits at index 1, so its pack must be order.get(1), not the pack now shown at
        // 0.
        assertEquals((int) order.get(1), opened.getId());
        // The icon path is a local file that exists on disk.
        assertTrue(new File(opened.getIconUrl()).exists());

        // Delete pack 21: its files and search rows go.
        assertNotEquals(0, StickerTests.searchRows(21));
        // Clicks the delete button of pack 21's row, found by the index of 21 in the expected
        // order.
        list.findViewHolderForAdapterPosition(order.indexOf(21)).itemView.findViewById(R.id.sticker_delete).performClick();
        // Confirms the delete prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the confirm posted before the list and the disk are checked.
        idleFor(0);
        // The Integer cast removes the value 21, not the element at index 21.
        order.remove((Integer) 21);
        assertEquals(order, ids(adapter));
        assertFalse(new File(StickerUtil.getStickerDirectory(app), "21").exists());
        assertEquals(0, StickerTests.searchRows(21));
        // Two more toggles show edit mode still switches after a delete: back to edit, then to
        // save again.
        edit.performClick();
        assertEquals(activity.getString(R.string.local_sticker_edit), edit.getText().toString());
        edit.performClick();
        assertEquals(activity.getString(R.string.local_sticker_save), edit.getText().toString());

        // Leaving the page and coming back reloads the packs from disk in the kept order.
        pager.setCurrentItem(1);
        // After the switch away and back, the wait below passes only once the list holds an
        // adapter instance other than the old one.
        pager.setCurrentItem(0);
        waitFor(() -> list.getAdapter() != adapter);
        // The reloaded list must follow the saved order, which no longer has 21.
        assertEquals(order, ids((LocalStickerFragment.LocalStickerAdapter) list.getAdapter()));
    }
}
