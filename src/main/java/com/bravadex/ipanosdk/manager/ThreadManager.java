/*
 * Lazily builds one process-wide ThreadPoolProxy of five threads and returns that same object on
 * every later call.
 */
package com.bravadex.ipanosdk.manager;

/**
 * Hands out the shared pool for long-running work (socket, Wi-Fi waits, conversion).
 */
public class ThreadManager {
    private static ThreadPoolProxy mLongPool;

    /**
     * The method is synchronized so that two threads calling it at once cannot each create a pool.
     */
    public static synchronized ThreadPoolProxy getLongRunPool() {
        if (mLongPool == null) {
            mLongPool = new ThreadPoolProxy(5);
        }
        return mLongPool;
    }
}
