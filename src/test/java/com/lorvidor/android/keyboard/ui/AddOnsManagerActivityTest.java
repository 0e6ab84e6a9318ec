/*
 * Checks the add-ons manager reached from the main activity's download_manager menu item. It must
 * show three tabs, and its theme and emoji pages must switch the keyboard's enabled theme and
 * emoji set. StoreTestHost prepares the device and installs two plug-ins, whose package names the
 * asserts expect back from the factories and preferences. Rows are reached through a helper that
 * scrolls to each position and idles until layout settles.
 */
package com.lorvidor.android.keyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKeyFactory;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactory;
import com.lorvidor.android.keyboard.ui.emoji.LocalEmojiFragment;
import com.lorvidor.android.keyboard.ui.theme.LocalThemeFragment;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddOnsManagerActivityTest {

    /**
     * Scrolls first so the row gets a view holder, then idles until no layout is pending. A
     * position that is never bound would give a null holder.
     */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        StoreTestHost.idleUntil(() -> !list.isLayoutRequested());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void itsThemeAndEmojiTabsSwitchTheKeyboardsThemeAndEmojiSet() throws Exception {
        StoreTestHost.setUpDevice();
        String oceanBlue = StoreTestHost.installPlugin("theme_oceanblue");
        String pixel = StoreTestHost.installPlugin("emoji_pixel");
        KeyboardMainActivity main = Robolectric.buildActivity(KeyboardMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.download_manager);
        // The intent started by the menu item is handed to the manager activity, so the activity
        // opens with the same extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddOnsManagerActivity manager = Robolectric.buildActivity(AddOnsManagerActivity.class, intent).setup().get();

        TabLayout tabs = manager.findViewById(R.id.tl_index);
        assertEquals(3, tabs.getTabCount());
        assertEquals(manager.getString(R.string.melons_sticker), text(tabs.getTabAt(0).getCustomView(), R.id.tab_text));
        assertEquals(manager.getString(R.string.melons_theme), text(tabs.getTabAt(1).getCustomView(), R.id.tab_text));
        assertEquals(manager.getString(R.string.melons_emoji), text(tabs.getTabAt(2).getCustomView(), R.id.tab_text));

        // local themes: the downloaded one in its group, the six built-in ones in theirs
        tabs.getTabAt(1).select();
        RecyclerView themes = StoreTestHost.page(manager, LocalThemeFragment.class).getView().findViewById(R.id.recycler_view);
        // Nine items in all. Position 0 is a header and 1 is the downloaded theme; position 2 is a
        // header and 3 to 8 are the six built-in themes. So position 7 is the fifth built-in
        // theme.
        assertEquals(1 + 1 + 1 + 6, themes.getAdapter().getItemCount());
        assertEquals(manager.getString(R.string.download_themes), text(row(themes, 0), R.id.category_name));
        assertEquals(manager.getString(R.string.default_themes), text(row(themes, 2), R.id.category_name));
        KeyboardThemeFactory themeFactory = KiwiApplication.getKeyboardThemeFactory(manager);
        // Clicking that built-in row enables local_theme_blue, marks the row visible and shows the
        // keyboard.
        row(themes, 7).performClick();
        assertEquals("local_theme_blue", themeFactory.getEnabledAddOn().getId());
        assertEquals(View.VISIBLE, row(themes, 7).findViewById(R.id.enabled_image).getVisibility());
        assertTrue(StoreTestHost.keyboardShown());
        // Choosing the downloaded theme also stores its plug-in package as the sound package. The
        // built-in row's mark becomes invisible, not gone.
        row(themes, 1).performClick();
        assertEquals("ocean_blue", themeFactory.getEnabledAddOn().getId());
        assertEquals(oceanBlue, SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(manager, null));
        assertEquals(View.INVISIBLE, row(themes, 7).findViewById(R.id.enabled_image).getVisibility());

        // local emoji sets: the built-in one and the installed one
        tabs.getTabAt(2).select();
        RecyclerView emoji = StoreTestHost.page(manager, LocalEmojiFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(2, emoji.getAdapter().getItemCount());
        QuickTextKeyFactory emojiFactory = KiwiApplication.getQuickTextKeyFactory(manager);
        // Tapping the installed set's preview makes its package both the enabled package and the
        // first enabled add-on. Only that row shows its check box, and the built-in row's check
        // box is gone.
        row(emoji, 1).findViewById(R.id.item_emoji_preview).performClick();
        assertEquals(pixel, emojiFactory.getEnabledAddOnPkg());
        assertEquals(pixel, emojiFactory.getEnabledAddOns().get(0).getPackageName());
        assertEquals(View.VISIBLE, row(emoji, 1).findViewById(R.id.item_emoji_checkbox).getVisibility());
        assertEquals(View.GONE, row(emoji, 0).findViewById(R.id.item_emoji_checkbox).getVisibility());
    }
}
