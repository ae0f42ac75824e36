package com.bilibili.track.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs database reads on a worker thread; the caller waits on the returned task.
 */
public class FutureThreadPool {
    private static final FutureThreadPool INSTANCE = new FutureThreadPool();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static FutureThreadPool getInstance() {
        return INSTANCE;
    }

    public <T> FutureTask<T> executeTask(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        executor.execute(task);
        return task;
    }
}
