/*
 * Robolectric tests for the keyboard key sound chosen on store page 4 and in
 * SettingSoundsListActivity. A tap stores three things: the sound's name, the package that owns
 * it, and the sound-on setting. The sound is played through the screen's own SoundPool, which the
 * test reads through reflection. The keyboard's AudioAndHapticFeedbackManager then plays the same
 * sound on a key press. A sound that comes from a theme plugin adds a sixth tile. That tile must
 * still be checked when either screen is opened again.
 */
package com.lorvidor.android.keyboard.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.StoreTestHost;
import com.lorvidor.android.keyboard.ui.setting.SettingSoundsListActivity;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoreSoundsListFragmentTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        StoreTestHost.setUpDevice();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Waits for pending layout so the view holder for the position is bound before it is used.
     */
    private static View cell(RecyclerView list, int position) throws InterruptedException {
        StoreTestHost.idleUntil(() -> !list.isLayoutRequested());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A tile counts as chosen when its checkbox drawable was created from choose_emoji_selected.
     */
    private static boolean checked(View cell) {
        return shadowOf(((ImageView) cell.findViewById(R.id.item_checkbox)).getDrawable()).getCreatedFromResId()
                == R.drawable.choose_emoji_selected;
    }

    /**
     * Chooses the sound of the cell; once the screen's sound pool has loaded it, it plays.
     */
    private static boolean chooseAndHear(Object screen, RecyclerView list, int position, int sound) throws InterruptedException {
        cell(list, position).findViewById(R.id.item_linear_layout_view).performClick();
        // Both screen types keep their pool in an mSoundPool field, which lets one helper serve
        // the fragment and the activity.
        SoundPool pool = ReflectionHelpers.getField(screen, "mSoundPool");
        // Robolectric does not finish loads by itself, so the load is completed by hand; play can
        // only be seen after this call.
        shadowOf(pool).notifyResourceLoaded(sound, true);
        return shadowOf(pool).wasResourcePlayed(sound);
    }

    private static RecyclerView soundsScreen(SettingSoundsListActivity settings) {
        return settings.findViewById(R.id.recycler_view);
    }

    @Test
    public void aSoundChosenIsKeptPlayedAndTheKeyboardsKeySoundFollows() throws Exception {
        StoreSoundsListFragment page = StoreTestHost.openStorePage(4, StoreSoundsListFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // The app's own sounds fill five tiles when no theme adds one, and tile 0 starts checked.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(checked(cell(list, 0)));

        assertTrue(chooseAndHear(page, list, 2, R.raw.piano));
        assertEquals("Piano", SharedPrefsUtil.getKeyboardSoundName(app, null));
        // A built-in sound is stored with the app's own package name as its owner.
        assertEquals(app.getPackageName(), SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(app, null));
        // Choosing a sound also switches the keyboard's key sound setting on.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.settings_key_sound_on), false));
        assertTrue(checked(cell(list, 2)));
        // a key press in the keyboard plays the chosen sound
        AudioAndHapticFeedbackManager keyboardSound = AudioAndHapticFeedbackManager.getInstance();
        keyboardSound.performHapticAndAudioFeedback('a', null);
        // The singleton keeps its own SoundPool, separate from the screen's, and that pool must
        // have played the piano resource.
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(keyboardSound, "mSoundPool")).wasResourcePlayed(R.raw.piano));

        // the settings screen shows the same choice and chooses another
        SettingSoundsListActivity settings = Robolectric.buildActivity(SettingSoundsListActivity.class).setup().get();
        assertTrue(checked(cell(soundsScreen(settings), 2)));
        // The settings screen stores its own choice in the same preferences, here tile 4.
        assertTrue(chooseAndHear(settings, soundsScreen(settings), 4, R.raw.water_drop));
        assertEquals("Water", SharedPrefsUtil.getKeyboardSoundName(app, null));
    }

    @Test
    public void aThemesOwnSoundStaysChosenWhenTheSoundScreensOpenAgain() throws Exception {
        // installPlugin returns the plugin's package name, which is later expected as the owner of
        // its sound.
        String oceanBlue = StoreTestHost.installPlugin("theme_oceanblue");
        KiwiApplication.getKeyboardThemeFactory(app).setAddOnEnabled("ocean_blue", true);
        SettingSoundsListActivity settings = Robolectric.buildActivity(SettingSoundsListActivity.class).setup().get();
        // With the ocean_blue theme enabled, its sound is listed as tile 5, after the app's five.
        assertEquals("Ocean Drops", ((TextView) cell(soundsScreen(settings), 5).findViewById(R.id.item_name)).getText().toString());
        cell(soundsScreen(settings), 5).findViewById(R.id.item_linear_layout_view).performClick();
        assertEquals(oceanBlue, SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(app, null));

        // A newly built screen must read the choice back from the preferences rather than from the
        // earlier screen.
        settings = Robolectric.buildActivity(SettingSoundsListActivity.class).setup().get();
        assertTrue(checked(cell(soundsScreen(settings), 5)));
        StoreSoundsListFragment page = StoreTestHost.openStorePage(4, StoreSoundsListFragment.class);
        assertTrue(checked(cell(page.getView().findViewById(R.id.recycler_view), 5)));
        // Opening the store page must not replace the stored plugin package with the app's own.
        assertEquals(oceanBlue, SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(app, null));
    }
}
