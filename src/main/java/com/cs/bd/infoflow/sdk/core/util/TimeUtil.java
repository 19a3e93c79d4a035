/*
 * Time helpers: a player-clock formatter whose pattern depends on a shared duration, a deadline
 * calculator, and a local-day comparison.
 */
package com.cs.bd.infoflow.sdk.core.util;

import java.util.Calendar;
import java.util.Locale;

public final class TimeUtil {
    /**
     * Shared by all callers; set it before formatting so every label of one video uses the same
     * pattern.
     */
    private static long sDuration;

    /** The duration (seconds) formatTime measures against: at an hour or more it shows hours. */
    public static void setDuration(long seconds) {
        sDuration = seconds;
    }

    public static String formatTime(long seconds) {
        if (sDuration >= 3600) {
            // With sDuration 3700 and seconds 125 this gives 0:02:05; with sDuration 600 the same
            // seconds give 02:05.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The time ms from now; it does not wait. */
    public static long delay(long ms) {
        return System.currentTimeMillis() + ms;
    }

    public static boolean isSameDay(long a, long b) {
        // Two times match only when both truncate to the same local midnight, so 23:59 and 00:01
        // the next day differ.
        return getDayIndex(a) == getDayIndex(b);
    }

    /** The millis at local midnight of t. */
    public static long getDayIndex(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
