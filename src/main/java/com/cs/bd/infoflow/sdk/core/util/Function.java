/*
 * A one-argument mapping from a T to a result of type R.
 */
package com.cs.bd.infoflow.sdk.core.util;

public interface Function<R, T> {
    R call(T t);
}
