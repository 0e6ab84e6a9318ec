/*
 * One Robolectric test follows a keyboard font choice across the store's font page (store page 3),
 * the shared preferences, TypefaceUtil, a live KeyboardHarness keyboard and
 * SettingFontListActivity. Tiles are tapped through their item_linear_layout_view. A tile counts
 * as chosen when its checkbox drawable was created from choose_emoji_selected.
 */
package com.lorvidor.android.keyboard.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.StoreTestHost;
import com.lorvidor.android.keyboard.ui.setting.SettingFontListActivity;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.TypefaceUtil;
import com.lorvidor.android.keyboard.KeyboardHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreFontListFragmentTest {

    /**
     * Waits until the list has no layout pending, so the view holder for the position exists and
     * is bound.
     */
    private static View cell(RecyclerView list, int position) throws InterruptedException {
        StoreTestHost.idleUntil(() -> !list.isLayoutRequested());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Uses the shadow to compare the resource id the drawable was made from, since drawables
     * themselves cannot be compared for equality.
     */
    private static boolean checked(View cell) {
        return shadowOf(((ImageView) cell.findViewById(R.id.item_checkbox)).getDrawable()).getCreatedFromResId()
                == R.drawable.choose_emoji_selected;
    }

    @Test
    public void aFontChosenInTheStoreOrTheSettingsIsKeptAndTheKeyboardUsesIt() throws Exception {
        StoreTestHost.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        // A cool font is set first, so the test can check that choosing a real font resets it to
        // cool_font_default.
        SharedPrefsUtil.setKeyboardCoolFontName(app, "cool_font_2");
        StoreFontListFragment page = StoreTestHost.openStorePage(3, StoreFontListFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // the system font, then one tile per font in assets/fonts
        assertEquals(1 + app.getAssets().list("fonts").length, list.getAdapter().getItemCount());
        // With no font chosen yet, tile 0 (the system font) is the checked one.
        assertTrue(checked(cell(list, 0)));

        String name = ((TextView) cell(list, 2).findViewById(R.id.item_name)).getText().toString();
        // Robolectric's activity names the focused view only when told: the try field takes focus
        shadowOf(page.getActivity()).setCurrentFocus(page.getView().findViewById(R.id.item_edit_text));
        cell(list, 2).findViewById(R.id.item_linear_layout_view).performClick();
        // The stored name is the tile's name followed by "." and the extension of the asset file.
        assertTrue(SharedPrefsUtil.getKeyboardFontName(app, null).startsWith(name + "."));
        assertEquals("cool_font_default", KiwiApplication.getCoolFontName(app));
        // Once a font is stored, TypefaceUtil gives a typeface other than the default one it was
        // passed.
        assertNotSame(Typeface.DEFAULT, TypefaceUtil.getNewTypeface(app, Typeface.DEFAULT));
        assertTrue(StoreTestHost.keyboardShown());
        assertTrue(checked(cell(list, 2)));
        // Finds the key whose label is exactly "a" in a freshly built text keyboard; that key must
        // use the chosen typeface.
        TextView key = KeyboardHarness.find(new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false).inputView(),
                TextView.class, view -> "a".contentEquals(view.getText()));
        assertEquals(TypefaceUtil.getNewTypeface(app, Typeface.DEFAULT), key.getTypeface());
        assertNotSame(Typeface.DEFAULT, key.getTypeface());

        // the settings screen shows the same choice; its first tile goes back to the system font
        SettingFontListActivity settings = Robolectric.buildActivity(SettingFontListActivity.class).setup().get();
        RecyclerView settingsList = settings.findViewById(R.id.recycler_view);
        assertTrue(checked(cell(settingsList, 2)));
        cell(settingsList, 0).findViewById(R.id.item_linear_layout_view).performClick();
        // Tile 0 stores default_system_font, and TypefaceUtil then returns the very default
        // typeface it was passed.
        assertEquals("default_system_font", SharedPrefsUtil.getKeyboardFontName(app, null));
        assertSame(Typeface.DEFAULT, TypefaceUtil.getNewTypeface(app, Typeface.DEFAULT));
        assertTrue(checked(cell(settingsList, 0)));
    }
}
