/*
 * Drives the app from its launcher activity to the keyboard, as a user would, under a real content
 * server and native graphics. The guide's clicks go through Robolectric, and SystemSettings stands
 * in for the system's settings and picker screens. The guide is paused and resumed around
 * enabling. Then the activity the guide last asked to start is built. Each screen is saved only
 * after idle has given real threads and the main looper's clock time to finish loading, so the
 * PNGs show loaded content. Last, a LatinIME is built, input is started with the field's
 * EditorInfo, and its input view is laid out by hand at the window's width.
 */
package com.lorvidor.android.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start command (README): boots the app as its launcher does, takes the user through the
 * setup guide and writes a PNG of each screen to target/screens/. Not part of the normal suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Relative to the working directory the test runs in.
     */
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        // An existing directory is kept; files of the same name are overwritten by save.
        screens.mkdirs();
        Context app = RuntimeEnvironment.getApplication();

        // The launcher: the MAIN/LAUNCHER intent as the package manager resolves it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the manifest's launcher entry, so the test follows
        // whatever activity the launcher would open.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        ActivityController<? extends Activity> guideController = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup();
        Activity guide = guideController.get();
        // Three seconds lets the guide's startup loads and animations settle before the first
        // screenshot.
        idle(3);
        save(guide, "1-guide.png");

        // Step 1: the button opens the explanation, its OK the system settings, where the user
        // enables this keyboard.
        guide.findViewById(R.id.step_anim_button).performClick();
        // Runs the posted work so the explanation dialog exists before getLatestDialog looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_preview_dialog_ok).performClick();
        // Stopping mimics the user leaving for the system settings; restart and resume below mimic
        // coming back.
        guideController.pause().stop();
        // The returned info is kept because the picker step needs its id.
        InputMethodInfo ime = SystemSettings.enableKeyboard(app);
        idle(1);
        // Enabled, the guide brings itself back to the front.
        guideController.restart().resume();
        idle(2);
        // Step 2: the button opens the picker, where the user chooses this keyboard.
        guide.findViewById(R.id.step_anim_button).performClick();
        // The picker's choice is written straight into the secure settings.
        SystemSettings.chooseKeyboard(app, ime);
        idle(2);

        // The host opens the screen the guide started last.
        Intent next = shadowOf(guide).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle(3);
        // Each tab is clicked in turn and given five seconds to load before its screenshot, saved
        // as tab1 to tab3.
        int[] tabs = {R.id.sticker, R.id.store, R.id.setting};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle(5);
            save(main, "2-main-tab" + (i + 1) + ".png");
        }

        // The keyboard on the main screen's "try the keyboard" field.
        main.findViewById(R.id.show_keyboard).performClick();
        EditText field = main.findViewById(R.id.input_text);
        EditorInfo editorInfo = new EditorInfo();
        // Filling editorInfo from the field gives the service the field's input type and options.
        field.onCreateInputConnection(editorInfo);
        LatinIME service = Robolectric.buildService(LatinIME.class).create().get();
        View keyboard = service.onCreateInputView();
        service.onStartInputView(editorInfo, false);
        // The input view is never attached to a window, so it is measured exactly at the window's
        // width with an unconstrained height and laid out by hand. Without this its size stays
        // zero and save cannot create a bitmap.
        int width = main.getWindow().getDecorView().getWidth();
        keyboard.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        keyboard.layout(0, 0, width, keyboard.getMeasuredHeight());
        save(keyboard, "3-keyboard.png");
    }

    /** Lets the clock run on, and the network and image loads on their threads finish. */
    private static void idle(int seconds) throws InterruptedException {
        // seconds × 5 rounds of 200 ms each, so idle(3) runs 15 rounds: about 3 s of real time for
        // other threads and 3 s of looper time.
        for (int i = 0; i < seconds * 5; i++) {
            // The real sleep lets background threads progress; idleFor then advances the paused
            // main looper's clock and runs what became due.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private void save(Activity activity, String name) throws IOException {
        // The decor view holds the whole window, including the status and action bars, if any.
        save(activity.getWindow().getDecorView(), name);
    }

    private void save(View view, String name) throws IOException {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
