/*
 * Keeps one process-wide instance; release() discards it so the next getInstance call starts from
 * a new object.
 */
package com.cs.bd.infoflow.sdk.core.helper;

import android.content.Context;

/**
 * Per-session state of the feed screen, dropped by release() when the feed is destroyed.
 */
public class InfoFlowHelper {

    private static InfoFlowHelper sInstance;

    public static synchronized InfoFlowHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InfoFlowHelper();
        }
        return sInstance;
    }

    public void release() {
        synchronized (InfoFlowHelper.class) {
            // Locks the class, as getInstance does, so clearing and creating never overlap.
            sInstance = null;
        }
    }
}
