/*
 * Holds two single-thread executors, one for writes and one for reports, plus factories for custom
 * pools. Each executor runs its tasks one at a time in submission order.
 */
package com.meituan.android.common.statistics.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {

    private static ExecutorService sWriteThread;
    private static ExecutorService sReportThread;

    static {
        sWriteThread = Executors.newSingleThreadExecutor();
        sReportThread = Executors.newSingleThreadExecutor();
    }

    public static void writeThread(Runnable runnable) {
        // Tasks queue behind earlier writes; no two writes run at once.
        sWriteThread.submit(runnable);
    }

    public static void reportThread(Runnable runnable) {
        sReportThread.submit(runnable);
    }

    public static class LocalExecutors {
        private LocalExecutors() {
        }

        public static ExecutorService newFixedThreadPool(int corePoolSize, int maximumPoolSize, int queueSize) {
            // Idle threads above core stop at once because keep-alive is zero. Once the bounded
            // queue and the maximum threads are full, the default policy rejects new tasks with an
            // exception.
            return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(queueSize));
        }

        public static ScheduledThreadPoolExecutor ScheduledThreadPoolExecutor() {
            return new ScheduledThreadPoolExecutor(1);
        }
    }
}
