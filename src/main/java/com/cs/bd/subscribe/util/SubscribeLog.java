/*
 * When logging is on, logs the class and method of whatever called trace().
 */
package com.cs.bd.subscribe.util;

import android.util.Log;

import com.cs.bd.commerce.util.LogUtils;

public class SubscribeLog {

    /** Logs the calling method. */
    public static void trace() {
        if (LogUtils.isShowLog()) {
            // Index 0 is trace() itself, so index 1 is the method that called it.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d("SubscribeLog", caller.getClassName() + "." + caller.getMethodName());
        }
    }
}
