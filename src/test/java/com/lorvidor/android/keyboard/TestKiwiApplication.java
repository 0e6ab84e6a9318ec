/*
 * Test application that resets leftover static state between Robolectric tests and wraps
 * KiwiApplication's start in two waits for its background pools to drain.
 */
package com.lorvidor.android.keyboard;

import com.bumptech.glide.Glide;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.util.ReflectionHelpers;

/**
 * KiwiApplication as each test starts it (robolectric.properties). Robolectric gives each test a
 * new application and new files but keeps the app's classes loaded, with what the last test left
 * in static fields and on the app's background pools. Each start first lets that work end, then
 * drops what a new process would start without: the preferences and editor SharedPrefsUtil keeps
 * from the first context it meets, and Glide, which keeps the first application it is given. Once
 * started it lets the first start's own work end (the default sticker packs copied, their search
 * rows written), so that no test races it.
 */
public class TestKiwiApplication extends KiwiApplication {

    @Override
    public void onCreate() {
        // The wait comes before the resets, so a task left by the last test cannot refill the
        // fields after they are cleared.
        settle();
        ReflectionHelpers.setStaticField(SharedPrefsUtil.class, "sharedPreferences", null);
        ReflectionHelpers.setStaticField(SharedPrefsUtil.class, "editor", null);
        Glide.tearDown();
        // Static flag cleared, as a new process would start with it false.
        isInSearchMode = false;
        super.onCreate();
        // The second wait covers only the work that super.onCreate queued.
        settle();
    }

    /**
     * Runs the main looper until the app's background pools have nothing left to do.
     */
    public static void settle() {
        // Both pools must be idle in the same round; waitFor fails the test after 30 s.
        KeyboardHarness.waitFor(() -> idle(ThreadManager.getInstance().getDownloadPool())
                && idle(ThreadManager.getInstance().getShortPool()));
    }

    private static boolean idle(ThreadManager.ThreadPoolProxy proxy) {
        ThreadPoolExecutor pool = ReflectionHelpers.getField(proxy, "mPool");
        // Idle needs both conditions: no thread running a task and no task waiting in the queue.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }
}
