// Stand-in for the maker's commerce util thread pool: one background executor plus a main-thread handler.
package com.cs.bd.commerce.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomThreadExecutorProxy {
    private static final CustomThreadExecutorProxy INSTANCE = new CustomThreadExecutorProxy();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static CustomThreadExecutorProxy getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }

    public void runOnMainThread(Runnable task) {
        mHandler.post(task);
    }

    public void runOnMainThread(Runnable task, long delayMs) {
        mHandler.postDelayed(task, delayMs);
    }
}
