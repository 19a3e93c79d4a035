/*
 * Reuses PlaceholderItem's container binding for items that are themselves Views, adding each item
 * directly to its row.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Rows whose data is a ready-made view, such as the inserted bring banner.
 */
public class TrailingItem extends PlaceholderItem {

	@Override
	public boolean isFor(Object data) {
		return data instanceof View;
	}

	@Override
	protected View viewOf(ViewGroup container, Object data) {
		return (View) data;
	}
}
