/*
 * Wraps a fixed-size ExecutorService that is created on the first execute call. After shutdown,
 * the next execute builds a fresh pool of the same size.
 */
package com.bravadex.ipanosdk.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fixed pool that starts afresh on the first execute after shutdown.
 */
public class ThreadPoolProxy {
    private final int mPoolSize;
    private ExecutorService mPool;

    public ThreadPoolProxy(int poolSize) {
        mPoolSize = poolSize;
    }

    public synchronized void execute(Runnable runnable) {
        // ExecutorService.shutdown lets tasks that were already queued finish, so the old pool may
        // still be running work while the new pool takes fresh tasks.
        if (mPool == null || mPool.isShutdown()) {
            mPool = Executors.newFixedThreadPool(mPoolSize);
        }
        mPool.execute(runnable);
    }

    public synchronized void shutdown() {
        if (mPool != null) {
            mPool.shutdown();
        }
    }
}
