/*
 * Delivers a value to a callback, and does nothing when the callback is null.
 */
package com.cs.bd.infoflow.sdk.core.util;

public final class CallbackUtils {
    public static <T> void call(Callback<T> callback, T value) {
        if (callback != null) {
            callback.onResult(value);
        }
    }
}
