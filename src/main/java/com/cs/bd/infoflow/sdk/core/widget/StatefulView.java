/*
 * Gives a view a readable and settable state, one of three enum values.
 */
package com.cs.bd.infoflow.sdk.core.widget;

/**
 * A view with three display states, driven by NestedRecyclerLayout.
 */
public interface StatefulView {

    enum ViewState { IDLE, TIP, ANIM }

    ViewState getState();

    void setState(ViewState state);
}
