/*
 * Lists the edge entry kinds and maps each one to its implementation.
 */
package com.cs.bd.infoflow.sdk.core.modules;

import android.content.Context;

/** The edge entry kinds; the AB config stores one as its ordinal, so the order stays fixed. */
public enum EdgeType {
    NONE,
    INFO_FLOW;

    /**
     * A shared no-op Edge, so hiding NONE needs no null check.
     */
    private static final Edge NO_EDGE = new Edge() {
        @Override
        public void setVisible(boolean visible) {
        }
    };

    public Edge getImpl(Context context) {
        return this == INFO_FLOW ? InfoFlowEdge.getInstance(context) : NO_EDGE;
    }
}
