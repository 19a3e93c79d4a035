/*
 * Base RecyclerView adapter over an in-memory list. Subclasses create the holders and bind the
 * items, while this class routes row clicks and long clicks to the current adapter position of the
 * tapped holder. The item-adding methods notify the exact inserted range. Code that edits getItems
 * directly must send its own notification.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class SimpleRecyclerAdapter<Item> extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

	private final ArrayList<Item> items = new ArrayList<Item>();

	private Context context;
	private LayoutInflater inflater;

	private OnItemLongClickListener longClickListener;

	private RecyclerView recyclerView;

	@NonNull
	protected abstract SimpleRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup, int viewType);

	protected abstract void bindViewHolder(SimpleRecyclerViewHolder viewHolder, int position, Item item, int viewType);

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Every holder is cast, so createViewHolder must return only SimpleRecyclerViewHolder
		// instances.
		bindViewHolder((SimpleRecyclerViewHolder) viewHolder, position, getItem(position), getItemViewType(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// The context and inflater come from the first parent seen and are reused for all later
		// holders.
		if (context == null) {
			context = viewGroup.getContext();
			inflater = LayoutInflater.from(context);
		}

		SimpleRecyclerViewHolder holder = createViewHolder(inflater, viewGroup, viewType);
		// Roots that are an AdapterView, RecyclerView or ViewPager get no tag and no listeners, so
		// taps on them never reach onItemClick or the long-click listener.
		if (!(holder.itemView instanceof AdapterView) && !(holder.itemView instanceof RecyclerView) && !(holder.itemView instanceof ViewPager)) {
			// The view tag holds the holder so that onClick and onLongClick can find its current
			// adapter position.
			holder.itemView.setTag(holder);
			if (holder.isClickable()) {
				holder.itemView.setOnClickListener(this);
			}
			if (holder.isLongClickable()) {
				holder.itemView.setOnLongClickListener(this);
			}
		}
		return holder;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@CallSuper
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof RecyclerView.ViewHolder) {
			RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) tag;
			// getAdapterPosition returns NO_POSITION (-1) while the holder is being removed or its
			// position is pending, and clicks in that state are dropped.
			int position = vh.getAdapterPosition();
			if (position >= 0) {
				onItemClick(v, position);
			}
		}
	}

	protected void onItemClick(View v, int position) {
	}

	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;
		Object tag = v.getTag();
		if (tag instanceof RecyclerView.ViewHolder) {
			RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) tag;
			int position = vh.getAdapterPosition();
			if (position >= 0) {
				if (longClickListener != null) {
					handled = longClickListener.onItemLongClick();
				}
			}
		}
		return handled;
	}

	public final void addItems(Item... items) {
		if (Collections.addAll(this.items, items)) {
			// The start is measured after the add: 3 existing items plus 2 new ones give size 5,
			// start 3 and count 2.
			notifyItemRangeInserted(this.items.size() - items.length, items.length);
		}
	}

	public final void addItems(Collection<? extends Item> items) {
		// Copy first when adding the list to itself
		if (this.items == items) {
			items = (Collection<? extends Item>) this.items.clone();
		}
		if (items != null) {
			if (this.items.addAll(items)) {
				notifyItemRangeInserted(this.items.size() - items.size(), items.size());
			}
		}
	}

	public final void insertItem(int atIndex, Item item) {
		items.add(atIndex, item);
		notifyItemInserted(atIndex);
	}

	public final boolean isEmpty() {
		return getItemCount() == 0;
	}

	protected final List<Item> getItems() {
		// Returns the live list, not a copy, so any change made through it needs a notify call
		// from the caller.
		return items;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public final Item getItemOrNull(int position) {
		return CollectionUtils.getOrNull(items, position);
	}

	public interface OnItemLongClickListener {

		boolean onItemLongClick();
	}
}
