package com.bilibili.track.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database writes one after another on a single worker thread, in the order they are added.
 */
public class ThreadMangaer {
    private static final ThreadMangaer INSTANCE = new ThreadMangaer();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ThreadMangaer getInstance() {
        return INSTANCE;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
