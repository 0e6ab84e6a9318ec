package com.lorvidor.android.keyboard.ui.sticker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.lorvidor.android.keyboard.search.StickerProvider;
import com.lorvidor.android.keyboard.server.ContentServer;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * What the sticker tests share: the stand-in content server on the app's port, waiting while the
 * main looper runs the callbacks of network and file work, and reading the server and the search
 * table.
 */
final class StickerTests {

    static final String SERVER = "http://127.0.0.1:8765/";

    private StickerTests() {
    }

    private static Thread sStarter;

    /**
     * Starts the stand-in server on the app's port. While another run holds the port its server
     * (same data) answers, and a watcher takes the port over as soon as that one stops.
     */
    static void startServer() throws Exception {
        reset();
        CountDownLatch first = new CountDownLatch(1);
        sStarter = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    ContentServer.start(8765);
                    first.countDown();
                    return;
                } catch (IOException e) {
                    first.countDown();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        });
        sStarter.setDaemon(true);
        sStarter.start();
        first.await();
    }

    static void stop() throws Exception {
        reset();
        sStarter.interrupt();
        sStarter.join();
        ContentServer.stop();
    }

    private static boolean idle(ThreadManager.ThreadPoolProxy proxy) throws ReflectiveOperationException {
        Field field = ThreadManager.ThreadPoolProxy.class.getDeclaredField("mPool");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(proxy);
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /**
     * Waits until the app's background pools have nothing left to do.
     */
    static void settle() {
        waitUntil("background work", () -> {
            try {
                return idle(ThreadManager.getInstance().getDownloadPool()) && idle(ThreadManager.getInstance().getShortPool());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Before and after each test. Glide and SharedPrefsUtil keep the first application or
     * SharedPreferences they are given in static fields, and each test has a new application: once
     * the background work (of an application already gone, too) is done, those are dropped.
     */
    static void reset() throws Exception {
        settle();
        Glide.tearDown();
        for (String name : new String[]{"sharedPreferences", "editor"}) {
            Field field = SharedPrefsUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper's tasks due within the given time (the "added" look after a download).
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    static int searchRows(int packId) {
        Context context = RuntimeEnvironment.getApplication();
        try (Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(StickerProvider.CONTENT_URI, "sticker"),
                null, "sticker_pack_id = ?", new String[]{String.valueOf(packId)}, null)) {
            return cursor.getCount();
        }
    }
}
