/*
 * Passes a tag and the two edge actions to BaseReceiver. Senders must use exactly these action
 * strings for the broadcasts to match.
 */
package com.cs.bd.infoflow.sdk.core;

import com.cs.bd.infoflow.sdk.core.util.BaseReceiver;

/** Receives the broadcasts that force the edge entry shown or hidden. */
public class InfoFlowReceiver extends BaseReceiver {
    public static final String ACTION_FORCE_SHOW_EDGE = "com.cs.bd.infoflow.InfoFlowReceiver.ACTION_FORCE_SHOW_EDGE";
    public static final String ACTION_FORCE_HIDE_EDGE = "com.cs.bd.infoflow.InfoFlowReceiver.ACTION_FORCE_HIDE_EDGE";

    public InfoFlowReceiver() {
        super("InfoFlowReceiver", ACTION_FORCE_SHOW_EDGE, ACTION_FORCE_HIDE_EDGE);
    }
}
