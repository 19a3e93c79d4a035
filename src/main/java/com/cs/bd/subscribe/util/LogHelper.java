/*
 * Logs nothing unless LogUtils.isShowLog() is on. When it is, each call builds a stack trace to
 * name its caller.
 */
package com.cs.bd.subscribe.util;

import android.util.Log;

import com.cs.bd.commerce.util.LogUtils;

/**
 * The page's log: each call logs the line it was called from.
 */
public class LogHelper {
    private static final String TAG = "SubscribeActivity";

    public static void logDebug() {
        if (LogUtils.isShowLog()) {
            Log.d(TAG, caller());
        }
    }

    public static void logInfo() {
        if (LogUtils.isShowLog()) {
            Log.i(TAG, caller());
        }
    }

    private static String caller() {
        // Index 0 is caller(), 1 is logDebug or logInfo, and 2 is the method that called them.
        // Calling caller() from anywhere else would shift this.
        StackTraceElement e = new Throwable().getStackTrace()[2];
        return e.getMethodName() + ":" + e.getLineNumber();
    }
}
