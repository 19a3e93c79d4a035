// Stand-in for the maker's commerce util logger: writes to android.util.Log.
package com.cs.bd.commerce.util;

import android.util.Log;

public class LogUtils {
    private static final boolean sShowLog = true;

    public static boolean isShowLog() {
        return sShowLog;
    }

    public static void i(String tag, String msg) {
        if (sShowLog) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sShowLog) Log.e(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (sShowLog) Log.w(tag, msg, t);
    }
}
