/*
 * Every public method ends in the private log. d, i and e map to Log levels, and the long-named
 * methods and log(tag, ...) are aliases. Nothing is written until setDebug(true).
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.util.Log;

/**
 * The SDK's logger: the parts are joined; a Throwable part is logged with its stack. Writes to
 * android.util.Log only when debug is on.
 */
public final class LogUtil {
    /**
     * Volatile so a flag set on one thread is seen by loggers on other threads.
     */
    private static volatile boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    private static void log(int level, String tag, Object... parts) {
        // The check comes first, so disabled logging costs no string building.
        if (!sDebug) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Throwable t = null;
        if (parts != null) {
            for (Object p : parts) {
                // If several Throwables are passed, only the last one's stack is appended; parts
                // are joined with no separator, so ("a", 1) logs "a1".
                if (p instanceof Throwable) {
                    t = (Throwable) p;
                } else {
                    // A null part appends as the text null.
                    sb.append(p);
                }
            }
        }
        if (t != null) {
            sb.append('\n').append(Log.getStackTraceString(t));
        }
        Log.println(level, tag, sb.toString());
    }

    public static void d(String tag, Object... parts) {
        log(Log.DEBUG, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        log(Log.INFO, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        log(Log.ERROR, tag, parts);
    }

    public static void debug(String tag, Object... parts) {
        d(tag, parts);
    }

    public static void info(String tag, Object... parts) {
        i(tag, parts);
    }

    public static void error(String tag, Object... parts) {
        e(tag, parts);
    }

    public static void log(String tag, Object... parts) {
        d(tag, parts);
    }
}
