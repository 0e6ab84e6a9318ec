/*
 * Tests language switching with the space bar in a KeyboardHarness. languages() stores four
 * subtypes, with position 2 (fr) current and English, French and Spanish enabled; de gets no
 * enabled flag. The first test swipes the space key and reads the language name it shows. It also
 * checks that a LanguageGuide is the frame's last child and that swipes type nothing. The second
 * test calls the guide animation's listener by hand and reads the language shown at each step.
 */
package com.lorvidor.android.keyboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.Settings;
import com.lorvidor.android.keyboard.KeyboardHarness;
import com.lorvidor.android.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {
    /**
     * Swipes 100 px along the key, to the right (1) or to the left (-1).
     */
    private static void swipe(View key, int direction) {
        // All three events share one down time. The move and the up come 10 and 20 ms later, at
        // half and then the full distance.
        long time = SystemClock.uptimeMillis();
        float x = key.getWidth() / 2f;
        float y = key.getHeight() / 2f;
        key.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + direction * 50, y, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x + direction * 100, y, 0));
        // Runs the work the gesture posted before the caller checks the key's label.
        KeyboardHarness.idle();
    }

    private static SharedPreferences languages() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Settings.writeCurrentSubtypes(prefs, "en_US:qwerty;de:qwertz;fr:azerty;es:qwerty");
        // Index 2 of the list above is fr, so French is the language in use when the keyboard
        // starts.
        Settings.writeCurrentSubtypesPosition(prefs, 2);
        prefs.edit().putBoolean("language_enabled_en_US", true).putBoolean("language_enabled_fr", true)
                .putBoolean("language_enabled_es", true).apply();
        return prefs;
    }

    @Test
    public void spaceSwipesSwitchAmongTheEnabledLanguagesAndTheGuideShows() {
        languages();
        KeyboardHarness keyboard = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false);
        ViewGroup frame = keyboard.find(R.id.engine_keyboard_frame);
        assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof LanguageGuide);

        TextView space = keyboard.find(R.id.engine_key_space);
        assertEquals("Français", space.getText().toString());
        swipe(space, 1);
        assertEquals("Español", space.getText().toString());
        // Two left swipes from Spanish pass French and land on English. The test expects de to be
        // skipped, since it has no language_enabled flag.
        swipe(space, -1);
        swipe(space, -1);
        assertEquals("English", space.getText().toString());
        assertEquals("", keyboard.editText.getText().toString());
    }

    @Test
    public void guideStartsAtTheLanguageInUseAndStepsThroughTheEnabledOnes() {
        languages();
        LanguageGuide guide = new LanguageGuide(RuntimeEnvironment.getApplication());
        guide.startGuideAnimation(0, 10);
        Animation animation = guide.findViewById(R.id.gesture).getAnimation();
        // The listener is read from Animation's private mListener field, so the test can fire
        // start and repeat itself instead of running the animation.
        Animation.AnimationListener listener = ReflectionHelpers.getField(animation, "mListener");
        TextView language = guide.findViewById(R.id.language);
        listener.onAnimationStart(animation);
        assertEquals("Français", language.getText().toString());
        listener.onAnimationRepeat(animation);
        assertEquals("Español", language.getText().toString());
        listener.onAnimationRepeat(animation);
        assertEquals("English", language.getText().toString());
    }
}
