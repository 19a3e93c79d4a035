package com.cs.bd.infoflow.sdk.core.data;

import java.util.List;

/** A loader's answer, on the main thread: the items, whether the request succeeded, whether it brought items. */
public interface LoadCallback<T> {
    void onLoaded(List<T> list, boolean success, boolean hasData);
}
