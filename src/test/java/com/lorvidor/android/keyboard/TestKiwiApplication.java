package com.lorvidor.android.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.util.ReflectionHelpers;

/**
 * KiwiApplication as each test starts it (robolectric.properties). Robolectric gives each test a
 * new application and new files but keeps the app's classes loaded, and with them what the last
 * test left in static fields and on the app's background threads. Each start first waits for that
 * work to end, then drops what a new process would start without: the preferences and editor
 * SharedPrefsUtil keeps from the first context it meets, and Glide, which keeps the first
 * application it is given. Once started, it waits for the first start's own background work (the
 * default sticker packs copied, their search rows written), so that no test races it.
 */
public class TestKiwiApplication extends KiwiApplication {

    @Override
    public void onCreate() {
        settle();
        ReflectionHelpers.setStaticField(SharedPrefsUtil.class, "sharedPreferences", null);
        ReflectionHelpers.setStaticField(SharedPrefsUtil.class, "editor", null);
        Glide.tearDown();
        isInSearchMode = false;
        super.onCreate();
        settle();
    }

    /**
     * Runs the main looper until the app's background pools have nothing left to do.
     */
    public static void settle() {
        for (long end = System.currentTimeMillis() + 30000; !idle(ThreadManager.getInstance().getDownloadPool())
                || !idle(ThreadManager.getInstance().getShortPool()); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("background work still running");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean idle(ThreadManager.ThreadPoolProxy proxy) {
        ThreadPoolExecutor pool = ReflectionHelpers.getField(proxy, "mPool");
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }
}
