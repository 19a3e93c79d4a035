/*
 * Turns the AB config's switch type into an EdgeType, hides the entry of every other type, and
 * refreshes the info-flow entry when it is the current one. Each getCurrentType call therefore
 * also updates visibility.
 */
package com.cs.bd.infoflow.sdk.core.modules;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;

/** Works out the current edge type from the remote switch, hides the others and refreshes it. */
public class EdgeManager {
    private static EdgeManager sInstance;
    private final Context mContext;

    private EdgeManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized EdgeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EdgeManager(context);
        }
        return sInstance;
    }

    public EdgeType getCurrentType() {
        int stored = ConfigHelper.getInstance(mContext).getRemoteSwitchType();
        // Bounds check: a stored 5 or -1 falls back to NONE instead of failing on the array index.
        EdgeType current = stored >= 0 && stored < EdgeType.values().length ? EdgeType.values()[stored] : EdgeType.NONE;
        for (EdgeType type : EdgeType.values()) {
            if (type != current) {
                type.getImpl(mContext).setVisible(false);
            }
        }
        // Refreshing can still hide this entry, because visibility also needs the user switch and
        // the AB "enable" flag.
        if (current == EdgeType.INFO_FLOW) {
            ((InfoFlowEdge) current.getImpl(mContext)).refresh();
        }
        return current;
    }
}
