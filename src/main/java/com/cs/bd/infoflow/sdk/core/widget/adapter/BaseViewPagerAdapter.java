/*
 * Supplies ViewPager pages from an item list fixed at construction. instantiateItem builds each
 * page once through createView, stores it by position in a sparse cache and adds it to the
 * container. Later calls for the same position return the cached view without adding it again.
 * destroyItem leaves both the cache and the container untouched, so every page that has been built
 * stays in place.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseViewPagerAdapter<Item> extends PagerAdapter {

	private Context context;
	private LayoutInflater inflater;
	private SparseArray<View> views;

	/**
	 * This field is private and only ever true, so getItemPosition always reports POSITION_NONE
	 * and the pager treats every page as changed on notifyDataSetChanged.
	 */
	private boolean needsRebuild = true;

	private final ArrayList<Item> items;

	public BaseViewPagerAdapter() {
		items = new ArrayList<Item>();
	}

	public BaseViewPagerAdapter(Item... items) {
		int initialCount = CollectionUtils.size(items);
		this.items = new ArrayList<Item>(initialCount);
		if (initialCount > 0) {
			Collections.addAll(this.items, items);
		}
	}

	protected abstract
	@NonNull
	View createView(Item item);

	/**
	 * Returns null both before any page is built and for a position that has not been instantiated
	 * yet.
	 */
	public final View getView(int position) {
		return views != null ? views.get(position) : null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (context == null) {
			context = container.getContext();
		}
		if (inflater == null) {
			inflater = LayoutInflater.from(container.getContext());
		}
		if (views == null) {
			views = new SparseArray<View>(getCount());
		}
		View view = views.get(position);
		// Only a newly created view is added, because re-adding a cached view would fail: it
		// already has this container as its parent.
		if (view == null) {
			view = createView(items.get(position));
			views.put(position, view);
			container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
		}

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Views stay cached in the pager; nothing is removed here
		if (views != null) {
			View view = views.get(position);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return needsRebuild ? POSITION_NONE : super.getItemPosition(object);
	}
}
