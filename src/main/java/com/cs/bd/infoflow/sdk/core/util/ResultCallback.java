/*
 * A raw-typed Callback, so onResult takes an Object with no type checking.
 */
package com.cs.bd.infoflow.sdk.core.util;

@SuppressWarnings("rawtypes")
public interface ResultCallback extends Callback {
}
