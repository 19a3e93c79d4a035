package com.cs.bd.infoflow.sdk.core.util;

public interface Callback2<T> {
    void onResult(T t);
}
