/*
 * Counts the distinct data objects that get bound and the item views that get shown, split into
 * primary and secondary InfoBeans, and also counts clicks. Only strategy items that the subclass
 * reports active through isActive are counted. Each first bind of a data object spends one unit of
 * a remaining budget that subclasses set or add to. While that budget is between zero and the
 * threshold, every new bind asks for a refresh through the callback, provided isIdle reports that
 * no request is running.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.util.Callback;
import com.cs.bd.infoflow.sdk.core.util.CallbackUtils;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;

import java.util.HashSet;

public abstract class CountableAdapter extends StrategyRecyclerAdapter {

	protected final String tag;

	private final int threshold;
	private final Callback<Void> refreshCallback;

	/**
	 * This is the budget of data not yet bound; binding decrements it with no floor, so it can go
	 * below zero.
	 */
	private int remainingCount = 0;

	private int boundCount = 0;
	private int shownCount = 0;

	/**
	 * Binds are deduplicated by equals and hashCode, so rebinding a recycled row for the same data
	 * does not count twice. clearBoundItems empties the set so that data from a fresh load counts
	 * again.
	 */
	private final HashSet<Object> boundItems = new HashSet<Object>();

	private int boundPrimaryCount;
	private int boundSecondaryCount;

	private int shownPrimaryCount;
	private int shownSecondaryCount;

	private int clickCount;
	private int secondaryClickCount;

	public CountableAdapter(String tag) {
		// A threshold of zero and no callback turn the refresh trigger off.
		this(tag, 0, null);
	}

	/**
	 * @param tag             the tag used for logging
	 * @param threshold       if remaining budget is lesser than it, trigger refreshCallback
	 * @param refreshCallback a callback to triggered when the remaining budget is lesser than threshold
	 */
	public CountableAdapter(String tag, int threshold, @Nullable Callback<Void> refreshCallback) {
		this.tag = tag;
		this.threshold = threshold;
		this.refreshCallback = refreshCallback;
	}

	protected abstract boolean isActive(StrategyItem item);

	protected abstract boolean isIdle();

	protected final void setRemainingCount(int remainingCount) {
		this.remainingCount = remainingCount;
	}

	protected final void addRemainingCount(int delta) {
		remainingCount += delta;
	}

	public final int getBoundCount() {
		return boundCount;
	}

	public final int getShownCount() {
		return shownCount;
	}

	public final int getBoundPrimaryCount() {
		return boundPrimaryCount;
	}

	public final int getBoundSecondaryCount() {
		return boundSecondaryCount;
	}

	public final int getShownPrimaryCount() {
		return shownPrimaryCount;
	}

	public final int getShownSecondaryCount() {
		return shownSecondaryCount;
	}

	public final int getClickCount() {
		return clickCount;
	}

	public final int getSecondaryClickCount() {
		return secondaryClickCount;
	}

	@Override
	protected void onItemClick(StrategyItem item, View view, int position, Object data) {
		super.onItemClick(item, view, position, data);
		if (isActive(item)) {
			clickCount++;
			if (data instanceof InfoBean && ((InfoBean) data).isSecondary()) {
				secondaryClickCount++;
			}
		}
	}

	public final void clearBoundItems() {
		boundItems.clear();
	}

	@Override
	protected final void onBindData(StrategyItem item, Object data, int position) {
		super.onBindData(item, data, position);

		// add returns false for data already seen, which skips all of the counting below.
		if (isActive(item) && data != null && boundItems.add(data)) {
			boundCount++;
			remainingCount--;
			if (data instanceof InfoBean && ((InfoBean) data).isPrimary()) {
				boundPrimaryCount++;
			} else if (data instanceof InfoBean && ((InfoBean) data).isSecondary()) {
				boundSecondaryCount++;
			}

			// Example with threshold 5 after a load of 20: the 16th distinct bind leaves 4, which
			// is in the range 1 to 4, so the callback fires. It fires again on the binds that
			// leave 3, 2 and 1, and stops at 0.
			if (threshold > 0 && remainingCount > 0 && remainingCount < threshold && refreshCallback != null) {
				if (isIdle()) {
					LogUtil.d(tag, "onStrategyBindData: 触发剩余次数监听器刷新");
					CallbackUtils.call(refreshCallback, null);
				} else {
					LogUtil.d(tag, "onStrategyBindData: 正在请求服务器中，无法触发剩余次数监听器刷新");
				}
			}
		}
	}

	@Override
	protected void onBindView(StrategyItem item, View view, int position, Object data) {
		super.onBindView(item, view, position, data);

		// Unlike bound counts, shown counts are not deduplicated, so every bind of an active row
		// increments them.
		if (isActive(item)) {
			countShown(item, view, position, data);
		}
	}

	/**
	 * Subclasses may override this to change what counts as shown; an override that skips super
	 * leaves these counters unchanged.
	 */
	protected void countShown(StrategyItem item, View view, int position, Object data) {
		shownCount++;
		if (data instanceof InfoBean && ((InfoBean) data).isPrimary()) {
			shownPrimaryCount++;
		} else if (data instanceof InfoBean && ((InfoBean) data).isSecondary()) {
			shownSecondaryCount++;
		}
	}
}
