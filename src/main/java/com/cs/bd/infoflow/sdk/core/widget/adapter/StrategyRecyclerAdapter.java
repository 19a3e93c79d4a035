/*
 * Routes each row of SimpleRecyclerAdapter to a StrategyItem. getItemViewType scans the strategy
 * list in order and returns the first index whose isFor accepts the data. That index is then used
 * to create, bind and click the row. A holder's view type is an index into the list, so changing
 * the list's order while holders exist makes those types point at other strategies. Subclasses
 * hook binding and clicks through the protected methods.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each item to the first strategy that takes it; the view type is that strategy's index.
 */
public abstract class StrategyRecyclerAdapter extends SimpleRecyclerAdapter<Object> {

	/**
	 * One kind of row: which data it shows, how its holder is made and bound, what a tap does.
	 */
	public abstract static class StrategyItem {

		public abstract boolean isFor(Object data);

		public abstract SimpleRecyclerViewHolder createHolder(LayoutInflater inflater, ViewGroup parent);

		public abstract void bind(SimpleRecyclerViewHolder holder, int position, Object data);

		public void onItemClick(View view, int position, Object data) {
		}
	}

	/**
	 * Order matters: an item accepted by two strategies always goes to the earlier one. A strategy
	 * that accepts any Object, if placed first, would take every row.
	 */
	private final List<StrategyItem> strategies = new ArrayList<StrategyItem>();

	public final void setStrategies(List<? extends StrategyItem> list) {
		// Replaces the whole list. The adapter is not notified here.
		strategies.clear();
		strategies.addAll(list);
	}

	public final StrategyItem getStrategyItem(int viewType) {
		return strategies.get(viewType);
	}

	public final StrategyItem getStrategy(int position) {
		return getStrategyItem(getItemViewType(position));
	}

	@Override
	public int getItemViewType(int position) {
		Object data = getItem(position);
		for (int i = 0; i < strategies.size(); i++) {
			if (strategies.get(i).isFor(data)) {
				return i;
			}
		}
		// Data that no strategy accepts throws here, before any holder is created or bound for it.
		throw new IllegalStateException("no strategy for " + data);
	}

	@NonNull
	@Override
	protected SimpleRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup, int viewType) {
		return onCreateHolder(inflater, viewGroup, viewType);
	}

	@NonNull
	protected SimpleRecyclerViewHolder onCreateHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		return getStrategyItem(viewType).createHolder(inflater, parent);
	}

	@Override
	protected final void bindViewHolder(SimpleRecyclerViewHolder holder, int position, Object data, int viewType) {
		onBindHolder(holder, viewType, data, position);
	}

	/**
	 * Steps run in this order: the data is tagged on the holder, onBindData runs, the strategy
	 * binds, then onBindView sees the already bound itemView.
	 */
	protected void onBindHolder(SimpleRecyclerViewHolder holder, int viewType, Object data, int position) {
		StrategyItem strategy = getStrategyItem(viewType);
		holder.setTag(data);
		onBindData(strategy, data, position);
		strategy.bind(holder, position, data);
		onBindView(strategy, holder.itemView, position, data);
	}

	protected void onBindData(StrategyItem strategy, Object data, int position) {
	}

	protected void onBindView(StrategyItem strategy, View view, int position, Object data) {
	}

	@Override
	protected void onItemClick(View v, int position) {
		// The strategy is looked up again from the current data at this position, not from the
		// view type the holder was created with.
		onItemClick(getStrategy(position), v, position, getItem(position));
	}

	protected void onItemClick(StrategyItem strategy, View view, int position, Object data) {
		strategy.onItemClick(view, position, data);
	}
}
