/*
 * Walks the setup guide through its two steps under Robolectric. Step one opens the input method
 * settings after a preview dialog and waits until this keyboard is enabled; step two waits until
 * it is chosen, and then the guide starts the main screen and finishes. The other tests cover a
 * guide destroyed while waiting, which must start nothing, and a keyboard already enabled and
 * chosen, for which the guide skips its layout and goes straight to the main screen.
 */
package com.lorvidor.android.keyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.SystemSettings;
import com.lorvidor.android.keyboard.view.animbutton.SeparateShapesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingGuideActivityTest {

    @Test
    public void stepOneUntilEnabledThenStepTwoThenTheMainScreenOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        KeyboardSettingGuideActivity guide = Robolectric.buildActivity(KeyboardSettingGuideActivity.class).setup().get();
        SeparateShapesView button = guide.findViewById(R.id.step_anim_button);
        // The step texts format the upper-cased app name into the string resources, so the
        // expected titles are built the same way.
        String appName = app.getString(R.string.keyboard_app_name).toUpperCase();
        assertEquals(String.format(app.getString(R.string.step1_text), appName), button.getCenterShapeTitle());

        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_preview_dialog_ok).performClick();
        // Step one passes through the preview dialog's OK button before the input method settings
        // screen is started.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        InputMethodInfo ime = SystemSettings.enableKeyboard(app);
        // Enabling happens outside the activity. The 2 second idle lets the guide's check notice
        // it, and the guide then brings itself back to the front by starting its own class.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(KeyboardSettingGuideActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(String.format(app.getString(R.string.step2_text), appName), button.getCenterShapeTitle());

        button.performClick();
        // while the picker is up and nothing is chosen yet, the button stays on step two
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(String.format(app.getString(R.string.step2_text), appName), button.getCenterShapeTitle());
        // Choosing the keyboard ends step two; after the idle, the guide starts the main screen
        // and finishes itself.
        SystemSettings.chooseKeyboard(app, ime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(KeyboardMainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // Opened again from the launcher, the guide goes straight on to the main screen, once.
        KeyboardSettingGuideActivity again = Robolectric.buildActivity(KeyboardSettingGuideActivity.class).create().get();
        assertEquals(KeyboardMainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // A null next started activity shows the main screen was started exactly once.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aGuideClosedDuringSetupChecksNoMore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<KeyboardSettingGuideActivity> controller = Robolectric.buildActivity(KeyboardSettingGuideActivity.class).setup();
        KeyboardSettingGuideActivity guide = controller.get();
        guide.findViewById(R.id.step_anim_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_preview_dialog_ok).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        // The guide is destroyed before the keyboard is enabled. The idle would fire any check
        // still scheduled, and no started activity shows the checking stops with the screen.
        controller.pause().stop().destroy();
        SystemSettings.enableKeyboard(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void aKeyboardReadyBeforeTheFirstStartGoesOnWithoutTheGuidesPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SystemSettings.chooseKeyboard(app, SystemSettings.enableKeyboard(app));
        KeyboardSettingGuideActivity ready = Robolectric.buildActivity(KeyboardSettingGuideActivity.class).create().get();
        assertEquals(KeyboardMainActivity.class.getName(), shadowOf(ready).getNextStartedActivity().getComponent().getClassName());
        // A missing step button shows the guide's layout was never set.
        assertNull(ready.findViewById(R.id.step_anim_button));
    }
}
