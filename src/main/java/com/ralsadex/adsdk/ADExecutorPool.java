/*
 * Lazily builds one shared instance and passes each Runnable to its cached thread pool, which
 * reuses an idle thread or starts a new one.
 */
package com.ralsadex.adsdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread pool that runs the SDK's network tasks.
 */
public class ADExecutorPool {
    private static ADExecutorPool mInstance = null;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private ADExecutorPool() {
    }

    /**
     * Synchronized, so two first callers cannot each build a pool.
     */
    public static synchronized ADExecutorPool instance() {
        if (mInstance == null) {
            mInstance = new ADExecutorPool();
        }
        return mInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
