/*
 * Outcomes: no answer gives false and false; a non-200 or unparsable answer gives true and false;
 * a page gives true and true, possibly with an empty list.
 */
package com.cs.bd.infoflow.sdk.core.data;

import java.util.List;

/**
 * A loader's answer, on the main thread: the items, whether the server answered, whether the answer
 * was a page of items (an empty page: there are no more).
 */
public interface LoadCallback<T> {
    void onLoaded(List<T> list, boolean success, boolean isPage);
}
