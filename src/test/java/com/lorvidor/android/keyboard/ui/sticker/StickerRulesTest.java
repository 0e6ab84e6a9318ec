/*
 * Checks the sticker rules in StickerUtil, SharedPrefsUtil and StickerAddOnComparator on the
 * Robolectric application. It covers how a purchase, an ad watch, a subscription and files on disk
 * change a pack's download state and lock, and how a saved order and new packs combine in a sort.
 * It also checks the once-per-day update check and suffix extraction. state joins the numeric
 * state and the lock mark, so one string assertion covers both calls.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.utils.FileUtils;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerRulesTest {

    /**
     * Robolectric gives each test a fresh application, so preferences and files written by one
     * test do not reach another.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The download state (0 on disk, 1 subscriber, 2 free or unlocked, 3 locked) and whether the
     * keyboard shows the pack locked.
     */
    private String state(StickerPack pack) {
        // For example "3 locked" for a locked paid pack, or "2" for a free one.
        return StickerUtil.checkStickerDownloadState(pack) + (StickerUtil.isStickerPackShouldLock(app, pack) ? " locked" : "");
    }

    @Test
    public void aPaidPackIsUnlockedOnlyByBuyingWatchingAnAdOrAValidSubscription() {
        StickerPack free = JsonParserUtils.parseStickerPack("{\"id\": 21, \"free\": true}");
        StickerPack paid = JsonParserUtils.parseStickerPack("{\"id\": 22, \"free\": false, \"play_purchase_id\": \"sticker_pack_22\"}");
        assertEquals("2", state(free));
        // A pack with free false and a purchase id is locked until something unlocks it.
        assertEquals("3 locked", state(paid));

        // A buy is matched by the purchase id string, not by the numeric pack id.
        KiwiApplication.getStickerBuys(app).add("sticker_pack_22");
        assertEquals("2", state(paid));
        KiwiApplication.getStickerBuys(app).clear();
        // An ad watch is matched by the pack id written as a string.
        KiwiApplication.getStickerAdWatchs(app).add("22");
        assertEquals("2", state(paid));
        KiwiApplication.getStickerAdWatchs(app).clear();
        // With both sets cleared the pack locks again, so neither unlock was kept anywhere else.
        assertEquals("3 locked", state(paid));

        SharedPrefsUtil.setSubscriptionId(app, app.getString(R.string.subscriptions_id_1_month));
        // A one-month subscription started 30 days ago still counts: 30 * 24 * 60 * 60 * 1000 =
        // 2,592,000,000 ms back.
        SharedPrefsUtil.setSubscriptionTime(app, System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
        assertEquals("1", state(paid));
        // Under a valid subscription even the free pack reports 1.
        assertEquals("1", state(free));
        // 32 days back is past the month, so the paid pack locks again.
        SharedPrefsUtil.setSubscriptionTime(app, System.currentTimeMillis() - 32L * 24 * 60 * 60 * 1000);
        assertEquals("3 locked", state(paid));

        // Writing the pack's JSON into its folder makes it count as on disk, state 0, while the
        // lock check still reports locked with nothing unlocking it.
        FileUtils.saveStringToFile(paid.getPackJson(), app, StickerUtil.getStickerDirectory(app) + "/22/package.json");
        assertEquals("0 locked", state(paid));
    }

    private static StickerAddOn addOn(int id) {
        StickerAddOn addOn = new StickerAddOn();
        addOn.setId(id);
        addOn.setFilePath(new File("stickers", String.valueOf(id)).getPath());
        return addOn;
    }

    @Test
    public void aSortKeepsTheSavedOrderWithNewPacksFirst() {
        StickerAddOn added = addOn(21);
        StickerAddOn saved = addOn(4);
        // Only saved has an index; added has none, like a pack not yet in the saved order.
        saved.setIndex(0);
        StickerAddOnComparator comparator = new StickerAddOnComparator();
        // The pack without an index sorts first.
        assertTrue(comparator.compare(added, saved) < 0);
        assertTrue(comparator.compare(saved, added) > 0);

        // Three input orders must give the same result, so the outcome depends on the saved order
        // alone.
        for (List<Integer> input : Arrays.asList(Arrays.asList(17, 21, 1, 4), Arrays.asList(4, 1, 17, 21), Arrays.asList(1, 21, 17, 4))) {
            // Reset before each run, because sortStickers rewrites the saved order.
            SharedPrefsUtil.setStickerAddOnSort(app, "4,1,17");
            List<StickerAddOn> addOns = new ArrayList<>();
            for (int id : input) {
                addOns.add(addOn(id));
            }
            StickerUtil.sortStickers(app, addOns);
            List<Integer> sorted = new ArrayList<>();
            for (StickerAddOn addOn : addOns) {
                sorted.add(addOn.getId());
            }
            // 21 is not in 4,1,17, so it goes first and the rest keep the saved order; the saved
            // string is then rewritten with 21 at the front.
            assertEquals(Arrays.asList(21, 4, 1, 17), sorted);
            assertEquals("21,4,1,17", SharedPrefsUtil.getStickerAddOnSort(app));
        }
    }

    @Test
    public void aStickerUpdateIsDueAtTheFirstCheckThenOncePerDay() {
        // The first call answers true and records the check, so a second call right after answers
        // false.
        assertTrue(SharedPrefsUtil.shouldUpdateSticker(app));
        assertFalse(SharedPrefsUtil.shouldUpdateSticker(app));
    }

    @Test
    public void aFileNameWithoutADotHasAnEmptySuffix() {
        // The suffix starts at the last dot and keeps the dot, and the outer spaces are dropped.
        assertEquals(".gif", StickerUtil.getSuffix(" a.b.gif "));
        // A name with no dot gives an empty string rather than an error.
        assertEquals("", StickerUtil.getSuffix("sticker/7"));
    }
}
