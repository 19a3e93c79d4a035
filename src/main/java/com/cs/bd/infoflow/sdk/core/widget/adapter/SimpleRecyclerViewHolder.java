/*
 * RecyclerView holder that remembers child views looked up by id, carries its own click flags and
 * tag, and can resize its root view. SimpleRecyclerAdapter reads the click flags only when it
 * creates the holder. So disableClick and disableLongClick take effect only if called inside
 * createViewHolder.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class SimpleRecyclerViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Keyed by view id; when a lookup finds nothing, null is stored and the view is searched for
	 * again on the next call.
	 */
	private final SparseArray<View> viewCache = new SparseArray<View>();

	private boolean clickable = true;
	private boolean longClickable = true;

	private final View rootView;
	/**
	 * This is separate from the item view's own tag, which SimpleRecyclerAdapter uses to hold this
	 * holder.
	 */
	private Object tag;

	public SimpleRecyclerViewHolder(View root) {
		super(root);
		rootView = root;
	}

	public final
	@SuppressWarnings("unchecked")
	<V extends View> V getRootView() {
		return (V) rootView;
	}

	public final
	@SuppressWarnings("unchecked")
	<V extends View> V findView(int viewId) {
		View view = viewCache.get(viewId);
		if (view == null) {
			view = rootView.findViewById(viewId);
			viewCache.put(viewId, view);
		}
		return (V) view;
	}

	public final boolean isClickable() {
		return clickable;
	}

	public final SimpleRecyclerViewHolder disableClick() {
		clickable = false;
		return this;
	}

	public final boolean isLongClickable() {
		return longClickable;
	}

	public final SimpleRecyclerViewHolder disableLongClick() {
		longClickable = false;
		return this;
	}

	public final void setWidth(int width) {
		updateLayoutParams(width, null);
	}

	public final void setHeight(int height) {
		updateLayoutParams(null, height);
	}

	private void updateLayoutParams(@Nullable Integer width, @Nullable Integer height) {
		// Assumes the item view's params are RecyclerView.LayoutParams. If none are set, both
		// sides start as WRAP_CONTENT, and only the given dimension is replaced.
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
		if (lp == null) {
			lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		}
		if (width != null) {
			lp.width = width;
		}
		if (height != null) {
			lp.height = height;
		}
		itemView.setLayoutParams(lp);
	}

	public final Object getTag() {
		return tag;
	}

	public final SimpleRecyclerViewHolder setTag(Object tag) {
		this.tag = tag;
		return this;
	}
}
