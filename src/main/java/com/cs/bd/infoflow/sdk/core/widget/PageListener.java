/*
 * Callbacks for the two paging gestures of a scrollable list.
 */
package com.cs.bd.infoflow.sdk.core.widget;

/**
 * Hears NestedRecyclerLayout's refresh (2 from code, 1 from a drag) and load-more gestures.
 */
public interface PageListener {

    void onRefresh(int triggerMode);

    void onLoadMore();
}
