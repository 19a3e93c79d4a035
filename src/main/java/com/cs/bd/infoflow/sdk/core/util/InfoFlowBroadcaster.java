/*
 * Two lazily built singletons wrap receiver registration. The local one goes through
 * LocalBroadcastManager within this process, and the global one goes through the application
 * context. Callers get an instance with getInstance and build a filter with createFilter. They
 * must unregister on the same instance they registered with, because each instance uses its own
 * channel.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

/** Registers receivers either with the application context or with the local broadcast manager. */
public final class InfoFlowBroadcaster {
    /**
     * One instance per mode, created on first request; the Context of that first call is the one
     * kept.
     */
    private static InfoFlowBroadcaster sGlobal;
    private static InfoFlowBroadcaster sLocal;
    private final Context mContext;
    private final boolean mLocal;

    private InfoFlowBroadcaster(Context context, boolean local) {
        // Only the application context is kept, so the singletons never hold an activity.
        mContext = context.getApplicationContext();
        mLocal = local;
    }

    public static IntentFilter createFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    public static synchronized InfoFlowBroadcaster getInstance(Context context, boolean useLocal) {
        if (useLocal) {
            // The flag picks the cache, so getInstance(ctx, true) and getInstance(ctx, false)
            // return two different objects.
            return sLocal != null ? sLocal : (sLocal = new InfoFlowBroadcaster(context, true));
        }
        return sGlobal != null ? sGlobal : (sGlobal = new InfoFlowBroadcaster(context, false));
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (mLocal) {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
        } else if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Unregistering a receiver that was never registered throws IllegalArgumentException;
        // catching it makes a second unregister harmless.
        try {
            if (mLocal) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
            } else {
                mContext.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }
}
