/*
 * Drives the main screen under Robolectric. The launch intent's "source" extra picks which of the
 * three tab fragments is visible and which page the store pager shows. After that, the bottom
 * buttons and a later new intent switch tabs, and the menu items start the add-ons manager and the
 * subscription screen. The second test starts the enable check from the banner, destroys the
 * screen and only then enables the keyboard, to check that nothing is started once the screen is
 * gone.
 */
package com.lorvidor.android.keyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.SystemSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeyboardMainActivityTest {

    /**
     * The three tab fragment containers; assertTab expects exactly one of them to be visible at a
     * time.
     */
    private static final int[] TABS = {R.id.fragment_sticker, R.id.fragment_store, R.id.fragment_setting};

    private static void assertTab(KeyboardMainActivity main, int shown) {
        // Fragment show and hide transactions run on the main looper, so it is drained before the
        // hidden flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = main.getSupportFragmentManager();
        for (int tab : TABS) {
            // Every tab must be hidden except the expected one, so a second visible tab also fails
            // the check.
            assertEquals(tab != shown, fragments.findFragmentById(tab).isHidden());
        }
    }

    private static int storePage(KeyboardMainActivity main) {
        // Reaches into the store fragment's view for its pager, so this is only called once setup
        // has created the store tab's view.
        ViewPager pager = main.getSupportFragmentManager().findFragmentById(R.id.fragment_store).getView()
                .findViewById(R.id.id_stickynavlayout_viewpager);
        return pager.getCurrentItem();
    }

    @Test
    public void sourcePicksTheTabAndTheBottomNavigationAndMenuLeadOn() {
        ActivityController<KeyboardMainActivity> controller = Robolectric.buildActivity(KeyboardMainActivity.class,
                new Intent().putExtra("source", 1)).setup();
        KeyboardMainActivity main = controller.get();
        assertTab(main, R.id.fragment_store);
        // Source 1 lands on the store tab at pager index 1, while source 2 with a theme id, below,
        // lands on index 0.
        assertEquals(1, storePage(main));

        main.findViewById(R.id.setting).performClick();
        assertTab(main, R.id.fragment_setting);
        main.findViewById(R.id.sticker).performClick();
        assertTab(main, R.id.fragment_sticker);

        // A theme applied from the store comes back with its id: the store tab on its theme page.
        controller.newIntent(new Intent().putExtra("source", 2).putExtra("theme_id", "local_theme_blue"));
        assertTab(main, R.id.fragment_store);
        assertEquals(0, storePage(main));

        ShadowActivity shadow = shadowOf(main);
        shadow.clickMenuItem(R.id.download_manager);
        assertEquals(AddOnsManagerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_subs);
        ShadowActivity.IntentForResult subscription = shadow.getNextStartedActivityForResult();
        assertEquals(SubscriptionActivity.class.getName(), subscription.intent.getComponent().getClassName());
        // The menu flag stays false while the subscription screen is open and turns true only once
        // its result arrives, even a cancelled one.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sticker_subscription_menu", false));
        shadow.receiveResult(subscription.intent, Activity.RESULT_CANCELED, null);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sticker_subscription_menu", false));
    }

    @Test
    public void theEnableCheckStartedFromTheBannerEndsWithTheScreen() throws Exception {
        ActivityController<KeyboardMainActivity> controller = Robolectric.buildActivity(KeyboardMainActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        controller.get().findViewById(R.id.activate_banner).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadow.getNextStartedActivity().getAction());
        // The screen is torn down before the keyboard is enabled. Advancing the clock 2 seconds
        // gives any pending check time to fire, and no started activity shows the check ended with
        // the screen.
        controller.pause().stop().destroy();
        SystemSettings.enableKeyboard(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadow.getNextStartedActivity());
    }
}
