/*
 * Lazily created singleton that runs one repeating task on a single background thread named
 * com.bilibili.track. timer creates a new executor only when none exists or the last one was shut
 * down. Calls made while a task is already scheduled are therefore ignored until shutdownTimerTask
 * runs.
 */
package com.bilibili.track.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TrackIdTimer {

    private static TrackIdTimer instance;
    private ScheduledExecutorService mScheduledExecutorService;

    /**
     * Gives every thread it creates the same fixed name, which makes the timer thread easy to
     * spot.
     */
    static class ThreadFactoryWithName implements ThreadFactory {

        private final String name;

        ThreadFactoryWithName(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, name);
        }
    }

    private TrackIdTimer() {}

    public static TrackIdTimer getInstance() {
        if (instance == null) {
            instance = new TrackIdTimer();
        }
        return instance;
    }

    private boolean isShutdown() {
        return mScheduledExecutorService == null || mScheduledExecutorService.isShutdown();
    }

    /**
     * shutdown stops future runs but lets a run already in progress finish. Afterwards isShutdown
     * reports true, so the next timer call builds a fresh executor.
     */
    public void shutdownTimerTask() {
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
        }
    }

    /**
     * delay and interval are in milliseconds and the task runs at a fixed rate. A runnable passed
     * while the executor is live is dropped.
     */
    public void timer(Runnable runnable, long delay, long interval) {
        if (isShutdown()) {
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryWithName("com.bilibili.track"));
            mScheduledExecutorService.scheduleAtFixedRate(runnable, delay, interval, TimeUnit.MILLISECONDS);
        }
    }

}
