/*
 * Formats item events and read-progress records as pipe-separated strings, logs each one and
 * passes it to the registered StatisticHelper. Records are dropped when none is registered.
 */
package com.cs.bd.infoflow.sdk.core.statistics.event;

import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.impl.StatisticHelper;

/**
 * Item events (show 1, read more / watched 3; page 1 feed, 2 detail) and progress records, handed
 * to the StatisticHelper registered at set-up.
 */
public final class EventReporter {
    private static final String TAG = "EventReporter";

    private static void send(String record) {
        LogUtil.d(TAG, record);
        StatisticHelper sink = Wrappers.getSafe(StatisticHelper.class);
        if (sink != null) {
            sink.upload(record);
        }
    }

    public static void report(String id, String channel, String category, int action, int page) {
        // Example: report("a1", "top", "news", 1, 1) sends "event|a1|top|news|1|1"; a null field
        // appears as "null".
        send("event|" + id + "|" + channel + "|" + category + "|" + action + "|" + page);
    }

    public static void reportProgress(String id, String channel, String category, String startMs, String endMs, String durationMs) {
        // Times arrive as strings and are joined exactly as given.
        send("progress|" + id + "|" + channel + "|" + category + "|" + startMs + "|" + endMs + "|" + durationMs);
    }
}
