/*
 * One shared worker thread runs submitted tasks in submission order, so statistics work never
 * overlaps and never blocks the caller.
 */
package com.ralvadex.logoguessing.quiz.statistic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs statistics work, one task at a time, off the main thread.
 */
public class StatisticExecutor {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
