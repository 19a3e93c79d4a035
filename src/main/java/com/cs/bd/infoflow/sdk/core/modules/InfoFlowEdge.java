/*
 * Holds the info-flow edge entry's visibility in one process-wide instance. refresh recomputes it
 * from ConfigHelper.isInfoFlowEnabled, while EdgeManager can hide it directly through setVisible.
 */
package com.cs.bd.infoflow.sdk.core.modules;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;

/** The info-flow entry on the screen edge: shown while the info flow is enabled. */
public class InfoFlowEdge implements Edge {
    private static InfoFlowEdge sInstance;
    private final Context mContext;
    /**
     * volatile, so a value set on one thread is seen by isVisible on another.
     */
    private volatile boolean mVisible;

    private InfoFlowEdge(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized InfoFlowEdge getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InfoFlowEdge(context);
        }
        return sInstance;
    }

    @Override
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void refresh() {
        // The entry is shown only when the user switch, AB enable and the INFO_FLOW switch type
        // all hold.
        setVisible(ConfigHelper.getInstance(mContext).isInfoFlowEnabled());
    }
}
