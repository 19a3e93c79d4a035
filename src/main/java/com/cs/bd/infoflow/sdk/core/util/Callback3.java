package com.cs.bd.infoflow.sdk.core.util;

public interface Callback3<R, T> {
    R call(T t);
}
