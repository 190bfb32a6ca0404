/*
 * A ModernAsyncTask base whose constructor replaces the rejection handler of the inherited
 * THREAD_POOL_EXECUTOR with one that does nothing. Tasks that the pool refuses are then dropped
 * without an exception.
 */
package android.support.v4.content;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class AnalyseModernAsyncTask<Params, Progress, Result> extends ModernAsyncTask<Params, Progress, Result> {

    public AnalyseModernAsyncTask() {
        super();
        // The cast is done only when the executor really is a ThreadPoolExecutor; otherwise it is
        // left unchanged.
        if (THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) THREAD_POOL_EXECUTOR;
            pool.setRejectedExecutionHandler(new AnalyseRejectedExecutionHandler());
        }
    }

    protected static class AnalyseRejectedExecutionHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

        }
    }
}
