/*
 * Takes no arguments and returns nothing, so callers get no completion signal.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

/** Implemented by the host Application: sets the SDK up again when a component needs it. */
public interface IInitHelper {
    void initInfoFlow();
}
