/*
 * Runs tasks on one shared cached pool, which creates threads as needed and reuses idle ones.
 */
package sdk.core.base.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
