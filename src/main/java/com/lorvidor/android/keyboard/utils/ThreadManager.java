package com.lorvidor.android.keyboard.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {
    public static final String TAG = "ThreadManager";
    private volatile ThreadPoolProxy mDownloadPool;
    private volatile ThreadPoolProxy mShortPool;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is CPU count minus one, kept between 2 and 4: 1 CPU gives 2, 4 CPUs give 3, 8 CPUs
     * give 4. The maximum for 8 CPUs is 17.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    public ThreadPoolProxy getDownloadPool() {
        if (mDownloadPool == null) {
            // Double-checked locking. The volatile fields make other threads see a fully built
            // proxy. Both pools lock the same class monitor.
            synchronized (ThreadManager.class) {
                if (mDownloadPool == null) {
            /*Returns a pool proxy instead of the ThreadPoolExecutor itself, so only the proxy needs changing if the pool does. */
                    mDownloadPool =  new ThreadPoolProxy(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30);
                }
            }
        }
        return mDownloadPool;
    }

    public ThreadPoolProxy getShortPool() {
        if (mShortPool == null) {
            synchronized (ThreadManager.class) {
                if (mShortPool == null) {
            /*Returns a pool proxy instead of the ThreadPoolExecutor itself, so only the proxy needs changing if the pool does. */
                    mShortPool = new ThreadPoolProxy(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30);
                }
            }
        }
        return mShortPool;
    }

    private ThreadManager() {

    }

    /*Singleton holder: the instance is only created when getInstance() is first called*/
    private static class SingletonHolder {
        public static ThreadManager instance = new ThreadManager();
    }

    public static ThreadManager getInstance() {
        return SingletonHolder.instance;
    }

    /*Thread pool proxy class, runs asynchronous tasks through execute(runnable)*/
    public static class ThreadPoolProxy {
        private ThreadPoolExecutor mPool; // Thread pool object
        private int mCorePoolSize; // number of core threads
        private int mMaximumPoolSize; // MAX
        private long mKeepAliveTime; // How long threads above the core count stay idle before they are destroyed, in seconds

        private ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
            mCorePoolSize = corePoolSize;
            mMaximumPoolSize = maximumPoolSize;
            mKeepAliveTime = keepAliveTime;
            init();
        }

        public void execute(Runnable runnable) {
            if (null == runnable) {
                return;
            }
            // A pool that has been shut down cannot take tasks, so a new executor replaces it
            // before submitting.
            if (mPool.isShutdown() || mPool.isTerminated() || mPool.isTerminating()) {
                init();
            }
            mPool.execute(runnable);
        }

        private void init() {
            // The queue is unbounded, so the executor never grows past the core size. The maximum
            // size and keep-alive never take effect, and AbortPolicy rejects only after shutdown.
            mPool = new ThreadPoolExecutor(
                    mCorePoolSize,
                    mMaximumPoolSize,
                    mKeepAliveTime,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    sThreadFactory,
                    new ThreadPoolExecutor.AbortPolicy() /*Thread management strategy*/
            );
        }

        /**
         * The factory is static, so its counter is shared by both pools and thread names stay
         * unique across them.
         */
        private static final ThreadFactory sThreadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "ThreadManager #" + mCount.getAndIncrement());
            }
        };
    }
}
