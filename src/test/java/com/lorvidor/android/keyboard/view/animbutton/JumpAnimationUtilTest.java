/*
 * Checks that JumpAnimationUtil calls its completion listener exactly once per start. It starts
 * the same instance three times in a row, each configured through the fluent scale, in and after
 * chain.
 */
package com.lorvidor.android.keyboard.view.animbutton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JumpAnimationUtilTest {

    @Test
    public void eachStartPlaysOneJumpAndReportsItOnce() {
        JumpAnimationUtil jump = JumpAnimationUtil.with(new View(RuntimeEnvironment.getApplication()));
        // One-element array, so the lambda can change the count.
        int[] completions = {0};
        jump.setOnJumpAnimationCompleteListener(() -> completions[0]++);
        for (int run = 1; run <= 3; run++) {
            jump.scaleFrom(1.04f).scaleTo(0.96f).in(200).after(300).start();
            // Advances the main looper by two seconds of fake time, so the animation and its end
            // callback run before the count is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(run, completions[0]);
        }
    }
}
