/*
 * getInstance creates the shared instance on its first call under the class lock. commit wraps
 * each task so that a failure is swallowed, which keeps the single worker thread alive for the
 * tasks queued after it.
 */
package com.meituan.android.common.analyse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the analyzer's work one task at a time, in order, off the caller's thread. */
public class AnalyseBus {
    private static AnalyseBus sInstance;

    /**
     * No shutdown is ever called on the executor, so its thread lasts as long as the process.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized AnalyseBus getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyseBus();
        }
        return sInstance;
    }

    public void commit(final Runnable runnable) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable ignore) {
                    // one failing event must not stop the ones after it
                }
            }
        });
    }
}
