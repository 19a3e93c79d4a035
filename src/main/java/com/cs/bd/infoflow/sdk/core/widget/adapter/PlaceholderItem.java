/*
 * Binds ad rows by moving the ad's prebuilt view into a plain full-width FrameLayout made for each
 * holder. Click handling on the holder is disabled. Subclasses change only which data they accept
 * and where the view comes from.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cs.bd.infoflow.sdk.core.ad.NativeAd;

/**
 * Ad rows: a container that takes the ad's own view, which handles its own clicks.
 */
public class PlaceholderItem extends StrategyRecyclerAdapter.StrategyItem {

	@Override
	public boolean isFor(Object data) {
		return data instanceof NativeAd;
	}

	@Override
	public SimpleRecyclerViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
		FrameLayout container = new FrameLayout(parent.getContext());
		container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new SimpleRecyclerViewHolder(container).disableClick();
	}

	@Override
	public void bind(SimpleRecyclerViewHolder holder, int position, Object data) {
		ViewGroup container = holder.getRootView();
		View view = viewOf(container, data);
		// Clearing first drops whatever view a recycled holder showed before.
		container.removeAllViews();
		// A view still held by another container, such as another holder after recycling, must be
		// detached first, or addView throws because a view can have only one parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
	}

	protected View viewOf(ViewGroup container, Object data) {
		return ((NativeAd) data).getView();
	}
}
