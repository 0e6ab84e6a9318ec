/*
 * Robolectric tests for the store's key-press effect page. Each test opens store page 2 and reads
 * the fragment's effectList through reflection. It then taps rows by adapter position and checks
 * three things: the effect id saved per keyboard theme, which row shows its status icon, and the
 * ImageViews that a KeyboardHarness keyboard adds over its keys. Rows can only be tapped once
 * their view holders are laid out, so each check of the checked row first waits until the list is
 * idle.
 */
package com.lorvidor.android.keyboard.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvidor.android.keyboard.KeyboardHarness;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactory;
import com.lorvidor.android.keyboard.ui.StoreTestHost;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoreEffectsListFragmentTest {
    private StoreEffectsListFragment page;
    private RecyclerView list;
    private String[] effects;

    @Before
    public void setUp() throws Exception {
        StoreTestHost.setUpDevice();
        // Store page 2 is the effects list; StoreTestHost hosts the fragment on a set-up device.
        page = StoreTestHost.openStorePage(2, StoreEffectsListFragment.class);
        list = page.getView().findViewById(R.id.recycler_view);
        // The test reads effectList directly so it can compare saved ids against effects[position]
        // without restating the list.
        effects = ReflectionHelpers.getField(page, "effectList");
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows not laid out, so only rows visible in
     * the list can be chosen.
     */
    private void choose(int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Scans only the attached children and returns the adapter position of the first one whose
     * status icon is visible, or -1 when none is. It waits for layout and adapter updates to
     * finish first; otherwise a click's rebind could still be pending.
     */
    private int checked() throws InterruptedException {
        StoreTestHost.idleUntil(() -> !list.isComputingLayout() && !list.hasPendingAdapterUpdates());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.item_effect_status).getVisibility() == View.VISIBLE) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        return -1;
    }

    @Test
    public void anEffectChosenIsKeptForTheCurrentThemeAndShowsOnTheKeyboardsKeyPresses() throws Exception {
        // Row 0, the default with no effect, starts checked.
        assertEquals(0, checked());
        choose(3);
        // The choice is stored under the id of the currently enabled theme, so that id is the key
        // to read it back.
        String theme = KiwiApplication.getKeyboardThemeFactory(page.getContext()).getEnabledAddOn().getId().toString();
        assertEquals(effects[3], SharedPrefsUtil.getClickAnimId(page.getContext(), theme));
        assertEquals(3, checked());
        assertTrue(KiwiApplication.shouldShowEffectOnce);
        assertTrue(StoreTestHost.keyboardShown());

        // The keyboard shows the effect once as it comes up, then over each key pressed.
        KeyboardHarness keyboard = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false);
        // Building the keyboard consumes the one-time flag, and the single effect shown at
        // start-up is that one-time showing.
        assertFalse(KiwiApplication.shouldShowEffectOnce);
        assertEquals(1, effectsShown(keyboard));
        // After 1000 ms of idle time every effect view has been removed from the frame.
        KeyboardHarness.idleFor(1000);
        assertEquals(0, effectsShown(keyboard));
        keyboard.type("hi");
        // Typing "hi" is two key presses, so two effect views are present at once.
        assertEquals(2, effectsShown(keyboard));
        ViewGroup frame = keyboard.find(R.id.engine_keyboard_frame);
        // The newest effect is the frame's last child, i.e. the one for "i".
        ImageView effect = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(page.getResources().getDrawable(R.drawable.ic_effect_yellow_star).getConstantState(),
                effect.getDrawable().getConstantState());
        View key = keyboard.inputView().findViewWithTag("i");
        Rect bounds = new Rect(0, 0, key.getWidth(), key.getHeight());
        // Converts the key's bounds into the frame's coordinates, so they are comparable with the
        // effect view's position in that frame.
        frame.offsetDescendantRectToMyCoords(key, bounds);
        KeyboardHarness.idleFor(20);
        // The effect is centred on the key to within one pixel.
        assertEquals(bounds.centerX(), (effect.getLeft() + effect.getRight()) / 2, 1);
        assertEquals(bounds.centerY(), (effect.getTop() + effect.getBottom()) / 2, 1);
        KeyboardHarness.idleFor(1000);
        assertEquals(0, effectsShown(keyboard));

        // The default has none.
        choose(0);
        keyboard.type("a");
        // Choosing row 0 again stops effects on later key presses.
        assertEquals(0, effectsShown(keyboard));
    }

    /** The effects shown over the keyboard's keys now. */
    private static int effectsShown(KeyboardHarness keyboard) {
        ViewGroup frame = keyboard.find(R.id.engine_keyboard_frame);
        int count = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            // Every ImageView child of the frame counts, so any other ImageView added to the frame
            // would be counted too.
            count += frame.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void eachThemeKeepsItsOwnEffect() throws Exception {
        KeyboardThemeFactory themes = KiwiApplication.getKeyboardThemeFactory(page.getContext());
        // Effect 3 is stored under the theme that is enabled when the test starts.
        choose(3);
        themes.setAddOnEnabled("local_theme_blue", true);
        // local_theme_blue has no stored effect, so row 0 is checked.
        assertEquals(0, checked());
        choose(5);
        themes.setAddOnEnabled("local_theme_dark_with_frame", true);
        // Switching to local_theme_dark_with_frame brings back row 3, which shows that it was the
        // starting theme and that choosing 5 under blue left its entry alone.
        assertEquals(3, checked());
        assertEquals(effects[5], SharedPrefsUtil.getClickAnimId(page.getContext(), "local_theme_blue"));
    }
}
