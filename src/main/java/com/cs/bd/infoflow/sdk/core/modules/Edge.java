/*
 * A screen-edge entry whose only control is showing or hiding itself.
 */
package com.cs.bd.infoflow.sdk.core.modules;

/** An entry on the screen edge. */
public interface Edge {
    void setVisible(boolean visible);
}
