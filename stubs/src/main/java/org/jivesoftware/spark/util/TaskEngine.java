// Stand-in for the host client's task engine: one timer and a thread pool.
package org.jivesoftware.spark.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskEngine {
    private static final TaskEngine instance = new TaskEngine();

    private final Timer timer = new Timer("TaskEngine", true);

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskEngine getInstance() {
        return instance;
    }

    public void schedule(TimerTask task, long delay) {
        timer.schedule(task, delay);
    }

    public void submit(Runnable task) {
        executor.submit(task);
    }
}
