/*
 * Starts a content server on a background thread before each test and stops it afterwards. The
 * port is taken from the app's base-url string. before() waits only for the first start attempt.
 * If the port is busy, the thread keeps retrying every 100 ms until it is free or after()
 * interrupts it.
 */
package com.lorvidor.android.keyboard;

import android.net.Uri;

import com.lorvidor.android.keyboard.server.ContentServer;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * The stand-in content server on the app's port (res/values/server.xml) while a test runs. Another
 * run may hold the port: its server, which answers the same, serves meanwhile, and a watcher takes
 * the port over as soon as that one stops.
 */
public final class ContentServerRule extends ExternalResource {
    /**
     * Kept so that after() can end the retry loop and wait for it.
     */
    private Thread mStarter;

    @Override
    protected void before() throws InterruptedException {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_base_url)).getPort();
        // Released after the first attempt whether or not it succeeded, so before() never blocks
        // on a busy port.
        CountDownLatch first = new CountDownLatch(1);
        mStarter = new Thread(() -> {
            while (true) {
                try {
                    ContentServer.start(port);
                    first.countDown();
                    return;
                } catch (IOException e) {
                    first.countDown();
                    try {
                        // An interrupt during the wait ends the thread without starting a server.
                        Thread.sleep(100);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        });
        // Daemon, so a thread still retrying never keeps the JVM alive.
        mStarter.setDaemon(true);
        mStarter.start();
        first.await();
    }

    @Override
    protected void after() {
        // Joining before stop ensures the thread has finished its start attempts when stop runs.
        mStarter.interrupt();
        try {
            mStarter.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ContentServer.stop();
    }
}
