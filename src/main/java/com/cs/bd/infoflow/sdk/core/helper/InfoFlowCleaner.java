/*
 * Keeps one process-wide instance; release() drops it so the next getInstance builds a fresh one.
 */
package com.cs.bd.infoflow.sdk.core.helper;

import android.content.Context;

/**
 * Per-session state of the feed screen, dropped by release() when the feed is destroyed.
 */
public class InfoFlowCleaner {

    private static InfoFlowCleaner sInstance;

    public static synchronized InfoFlowCleaner getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InfoFlowCleaner();
        }
        return sInstance;
    }

    public void release() {
        synchronized (InfoFlowCleaner.class) {
            // Uses the same monitor as the static synchronized getInstance, so release never
            // interleaves with creation.
            sInstance = null;
        }
    }
}
