/*
 * Exercises the emoji page of the store against its bundled list of emoji sets. With the keyboard
 * set up and one add-on package installed and selected, the page lists the built-in set, the
 * installed one and two not installed, and marks only the installed add-on as new. It then applies
 * the built-in set from its detail sheet, sends a set that is not installed to its store link and
 * hides the load-more footer at once. The adapter's rows are read by reflection to check their
 * order.
 */
package com.lorvidor.android.keyboard.ui.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKeyFactory;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.ui.StoreTestHost;
import com.lorvidor.android.keyboard.ui.theme.ThemeCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmojiStoreFragmentTest {

    @Test
    public void listsTheBundledEmojiSetsAppliesTheBuiltInOneAndSendsOthersToTheStore() throws Exception {
        StoreTestHost.setUpDevice();
        String pixel = StoreTestHost.installPlugin("emoji_pixel");
        QuickTextKeyFactory emoji = KiwiApplication.getQuickTextKeyFactory(RuntimeEnvironment.getApplication());
        // Selecting the installed set first means applying the built-in one below must switch the
        // keyboard back to it.
        emoji.setEmojiTheme(pixel);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyboardMainActivity.class).putExtra("source", 1);
        KeyboardMainActivity main = Robolectric.buildActivity(KeyboardMainActivity.class, intent).setup().get();
        EmojiStoreFragment page = StoreTestHost.page(main.getSupportFragmentManager().findFragmentById(R.id.fragment_store),
                EmojiStoreFragment.class);
        XRecyclerView list = page.getView().findViewById(R.id.recycler_view);

        List<String> sets = new ArrayList<>();
        // The adapter's row list is read by reflection, giving the package name of each row in
        // display order.
        for (ThemeCategory row : ReflectionHelpers.<List<ThemeCategory>>getField(
                ReflectionHelpers.getField(page, "emojiAdapter"), "mThemeCategories")) {
            sets.add(row.getThemeDataItemVo().getPackage_name());
        }
        // Expected order: the app's own package, then the installed add-on, then the bundled sets
        // that are not installed.
        assertEquals("[" + main.getPackageName() + ", " + pixel
                + ", com.lorvidor.keyboard.emoji.blob, com.lorvidor.keyboard.emoji.outline]", sets.toString());
        // the "new" badge is on the new set only, also when a cell is bound again for another set
        RecyclerView.ViewHolder pixelCell = list.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, pixelCell.itemView.findViewById(R.id.dynamic_sign).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.dynamic_sign).getVisibility());

        // the built-in set: its detail sheet applies it, and the keyboard's emoji come from it again
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.keyboard_main_item_image).performClick();
        // Clicking a cell's image opens the detail sheet, whose button reads apply for a set that
        // is already on the device.
        TextView apply = ShadowDialog.getLatestDialog().findViewById(R.id.download_for_free);
        assertEquals(main.getString(R.string.keyboard_theme_detail_button_apply), apply.getText().toString());
        apply.performClick();
        // Both the enabled package name and the first enabled add-on must be the app's own.
        assertEquals(main.getPackageName(), emoji.getEnabledAddOnPkg());
        assertEquals(main.getPackageName(), emoji.getEnabledAddOns().get(0).getPackageName());
        assertEquals(main.getString(R.string.apply_notification), ShadowToast.getTextOfLatestToast());

        // one not installed: its download icon opens its store page
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.download_icon).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The data string is shown on failure; startsWith allows further query parameters after
        // the id.
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=com.lorvidor.keyboard.emoji.blob"));

        // the bundled list is all there is: a load-more at its end stops at once
        list.setLoadingMoreEnabled(true);
        // Position 4 is the load-more footer after the four rows. It exists only once the list has
        // laid it out, which needs the looper to run.
        StoreTestHost.idleUntil(() -> list.getLayoutManager().findViewByPosition(4) != null);
        // An idle scroll state triggers the load-more check; with nothing more to load, the footer
        // turns invisible.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(View.INVISIBLE, list.getLayoutManager().findViewByPosition(4).getVisibility());

        // Rebinding the installed set's holder to position 2 checks that the badge is cleared
        // rather than left over from the earlier bind.
        list.getAdapter().bindViewHolder(pixelCell, 2);
        assertEquals(View.GONE, pixelCell.itemView.findViewById(R.id.dynamic_sign).getVisibility());
    }
}
