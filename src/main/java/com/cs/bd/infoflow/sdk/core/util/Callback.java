/*
 * A single-method listener that receives one result value of type T.
 */
package com.cs.bd.infoflow.sdk.core.util;

public interface Callback<T> {
    void onResult(T t);
}
