package com.cs.bd.infoflow.sdk.core.util;

public final class CallbackUtils {
    public static <T> void call(Callback2<T> callback, T value) {
        if (callback != null) {
            callback.onResult(value);
        }
    }
}
