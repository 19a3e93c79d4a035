/*
 * Feeds a RecyclerView with paged info items from the config's loader, counting binds and views
 * through CountableAdapter with a budget threshold of 5. refreshAll loads page 0 and replaces the
 * items, loadMore appends the next page, and prepareCache can fill an empty adapter from the
 * loader's cache. The loading flag lets only one load run at a time, and any overlapping call
 * fails at once with count -1. After each load the bound page view switches between the list and
 * the retry view, so bindViews must be called before any load or cache read completes.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.data.LoadCallback;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.statistics.event.EventReporter;
import com.cs.bd.infoflow.sdk.core.util.Callback;
import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.util.ResultCallback;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowPageView;
import com.cs.bd.infoflow.sdk.core.widget.RoundedDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InfoFlowAdapter extends CountableAdapter {

	private final Context context;
	private final InfoFlowConfig config;

	/**
	 * Kept as an array for isActive, which matches bound strategies against the ones created here.
	 */
	protected final StrategyItem[] strategyArray;
	protected final List<StrategyItem> strategies = new ArrayList<StrategyItem>();
	protected InfoFlowPageView pageView;
	protected RecyclerView recyclerView;
	public boolean fromCache;

	/**
	 * Index of the last page loaded: loadMore asks for page + 1, and refreshAll and the cache path
	 * reset it to 0.
	 */
	private int page = 0;
	private boolean loading;
	private final String logTag;

	public InfoFlowAdapter(Context context, InfoFlowConfig config, Callback<Void> refreshCallback) {
		super("InfoFlowAdapter/" + config, 5, refreshCallback);
		this.context = context;
		this.config = config;

		logTag = "InfoFlowAdapter/" + config;

		// This runs before the list is filled, so an override sees it empty.
		onDataChanged(strategies);
		strategyArray = config.newStrategies();
		Collections.addAll(strategies, strategyArray);
		setStrategies(strategies);
	}

	public final InfoFlowConfig getConfig() {
		return config;
	}

	@Override
	public final Context getContext() {
		// The base class's context appears only after the first view holder is created; until then
		// the constructor's context is used.
		Context context = super.getContext();
		return context == null ? this.context : context;
	}

	@Override
	@NonNull
	protected final SimpleRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup, int viewType) {
		SimpleRecyclerViewHolder holder = super.createViewHolder(inflater, viewGroup, viewType);
		View rootView = holder.getRootView();
		int backgroundColor = 0x1A000000;
		int borderWidth = DrawUtils.dip2px(1.0F);
		rootView.setBackgroundDrawable(new RoundedDrawable(borderWidth, backgroundColor, 1));
		return holder;
	}

	protected void onDataChanged(List<StrategyItem> strategies) {
	}

	public final boolean prepareCache() {
		// The method returns whether a failed cache read is still valid, whether or not a cache
		// exists. The cache is read only when hasCache is true, and it is applied only if the
		// adapter is still empty when the result arrives, so a refresh that finished first wins.
		boolean exist = config.getLoader().hasCache(context);
		boolean cacheFailure = config.getLoader().isCacheFailureValid(context);
		if (exist) {
			LogUtil.d(logTag, "prepareCache: 存在本次缓存，发起线程加载");
			config.getLoader().loadCache(context, new ResultCallback() {
				@Override
				public final void onResult(Object o) {
					List<InfoBean> list = (List<InfoBean>) o;
					int count = CollectionUtils.size(list);
					LogUtil.d(logTag, "run: 读取缓存个数", count);
					if (count > 0 && isEmpty()) {
						if (isEmpty()) {
							LogUtil.d(logTag, "run: 当前Adapter为空，展示缓存");
							config.getLoader().consumeCache(context);
							// The budget restarts at the cached count, just as it does after a
							// refresh.
							setRemainingCount(CollectionUtils.size(list));
							if (CollectionUtils.size(list) > 0) {
								onDataCleared();
								List<Object> items = getItems();
								items.clear();
								addAllItems(items, list);
								notifyDataSetChanged();
								page = 0;
								fromCache = true;
								reportVisibleItems();
							}
						} else {
							LogUtil.d(logTag, "run: 缓存加载结束，但是此时 Adapter 已经存在数据");
						}
						pageView.showRecyclerView();
					} else if (cacheFailure && !loading && isEmpty()) {
						LogUtil.d(logTag, "run: 缓存读取失败，且该失败的缓存未过期，且此时不处于加载状态，且内容为空，判定为加载失败");
						pageView.showRetryView();
					}
				}
			});
		}
		return cacheFailure;
	}

	@Override
	protected final void onBindView(StrategyItem item, View view, int position, Object data) {
		super.onBindView(item, view, position, data);
		InfoflowStats.onItemShown(getContext(), position);
	}

	public interface OnLoadListener {
		/**
		 * @param count the count of data loaded, -1 if a request was already running.
		 */
		void onLoadFinished(boolean success, boolean endOfData, int count);
	}

	public final void refreshAll(OnLoadListener listener) {
		// An overlapping call still answers its listener, with success false and count -1.
		if (loading) {
			LogUtil.d(logTag, "refreshAll-> 触发刷新，但是此时正在请求中，标记为失败");
			notifyLoadResult(false, false, -1, listener);
			return;
		}

		loading = true;
		LogUtil.d(logTag, "refreshAll-> 开始加载");
		if (isEmpty()) {
			pageView.showRefreshingView();
		}

		config.getLoader().load(getContext(), 0, new LoadCallback() {
			@Override
			public final void onLoaded(List list, boolean success, boolean endOfData) {
				LogUtil.d(logTag, "refreshAll-> 刷新内容数：" + CollectionUtils.size(list));
				loading = false;

				// An empty result keeps the old items, bound set and budget, so a failed refresh
				// leaves the current list on screen.
				if (!CollectionUtils.isEmpty(list)) {
					clearBoundItems();
					setRemainingCount(CollectionUtils.size(list));
				}
				if (CollectionUtils.size(list) > 0) {
					onDataCleared();
					List<Object> items = getItems();
					items.clear();
					addAllItems(items, list);
					notifyDataSetChanged();
					page = 0;
					fromCache = false;
					reportVisibleItems();
				}

				// Called after every refresh result, including an empty one.
				config.getLoader().consumeCache(context);
				notifyLoadResult(success, endOfData, CollectionUtils.size(list), listener);
				// The choice is made after the listener runs and is based on the adapter's items,
				// not on the result, so old data stays visible when nothing comes back.
				if (!isEmpty()) {
					pageView.showRecyclerView();
				} else {
					pageView.showRetryView();
				}
			}
		});
	}

	protected void onDataCleared() {

	}

	protected void reportVisibleItems() {
		// Reports at most the first two positions and skips any that are not InfoBeans; with a
		// single item the loop stops at the list size.
		final int reportCount = 2;
		for (int i = 0; i < reportCount && i < getItems().size(); i++) {
			Object item = getItem(i);
			if (item instanceof InfoBean) {
				InfoBean info = (InfoBean) item;
				EventReporter.report(info.getId(),
						ConfigHelper.getInstance(context).getCid(),
						config.getLoader().getId(),
						1,
						1);
			}
		}
	}

	public final void loadMore(final OnLoadListener listener) {
		// With nothing loaded yet there is no page to extend, so the call becomes a full refresh.
		if (isEmpty()) {
			refreshAll(listener);
			return;
		}

		if (loading) {
			LogUtil.d(logTag, "loadMore-> 触发加载，但是此时正在请求中，标记为失败");
			notifyLoadResult(false, false, -1, listener);
			return;
		}

		loading = true;
		LogUtil.d(logTag, "loadMore-> 开始加载");

		// Captured now so the callback advances page to the requested value. An empty result
		// leaves page unchanged, so the same page is requested next time.
		final int nextPage = page + 1;
		config.getLoader().load(getContext(), nextPage, new LoadCallback() {
			@Override
			public final void onLoaded(List list, boolean success, boolean endOfData) {
				final int oldSize;

				LogUtil.d(logTag, "loadMore-> 加载内容数量" + CollectionUtils.size(list));

				if (CollectionUtils.size(list) > 0) {
					List<Object> items = getItems();
					oldSize = items.size();
					addAllItems(items, list);
					// Example: with 10 items and 5 loaded, oldSize is 10 and the inserted range is
					// 5 items starting at position 10.
					notifyItemRangeInserted(oldSize, items.size() - oldSize);

					page = nextPage;
				}

				loading = false;

				notifyLoadResult(success, endOfData, CollectionUtils.size(list), listener);

				// Adds to whatever budget is left: with 3 remaining and 10 new items, remaining
				// becomes 13.
				addRemainingCount(CollectionUtils.size(list));

				if (!isEmpty()) {
					pageView.showRecyclerView();
				} else {
					pageView.showRetryView();
				}
			}
		});
	}

	public void onLoadStateChanged(boolean loading) {
	}

	public void onRefreshComplete() {
	}

	private void notifyLoadResult(boolean success, boolean endOfData, int count, OnLoadListener listener) {
		if (listener != null) {
			getItemCount();
			listener.onLoadFinished(success, endOfData, count);
		}
	}

	public InfoFlowAdapter bindViews(InfoFlowPageView pageView, RecyclerView recyclerView) {
		this.pageView = pageView;
		this.recyclerView = recyclerView;
		return this;
	}

	@Override
	protected final boolean isActive(StrategyItem item) {
		// Only strategies created by this adapter's config are counted
		int index = -1;
		int count = CollectionUtils.size(strategyArray);
		for (int i = 0; i < count; i++) {
			StrategyItem strategy = strategyArray[i];
			// Matching uses equals, and a null entry matches only a null item; any match makes the
			// item active.
			if (strategy == null ? item == null : strategy.equals(item)) {
				index = i;
				break;
			}
		}
		return index >= 0;
	}

	public final boolean isLoading() {
		return loading;
	}

	public final boolean isScrolledToTop() {
		// canScrollVertically(-1) is false when the list cannot scroll further up; with no
		// RecyclerView bound, the list counts as being at the top.
		return recyclerView == null || !recyclerView.canScrollVertically(-1);
	}

	@Override
	protected final boolean isIdle() {
		// This lets the budget refresh fire only while no load is running.
		return !loading;
	}

	private static void addAllItems(List target, List src) {
		target.addAll(src);
	}
}
