/*
 * Detail pages register with addActivity and leave with removeActivity. The list size answers
 * onBackPressed, and closeAll finishes every entry.
 */
package com.cs.bd.infoflow.sdk.core.view.news;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activities of the open news detail pages, oldest first.
 */
public class NewsManager {

	private static final NewsManager INSTANCE = new NewsManager();

	private final List<Activity> activities = new ArrayList<>();

	public static NewsManager getInstance() {
		return INSTANCE;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * @return true when this is the last open detail page, so leaving it may bring the
	 * interstitial; false when other detail pages stay below it
	 */
	public boolean onBackPressed(Activity activity) {
		// With pages A and B open, size 2 gives false at B; once B is removed, A sees size 1 and
		// gets true. An empty list also gives true.
		return activities.size() <= 1;
	}

	public void closeAll() {
		// Iterates over a copy, so the loop is unaffected if finishing a page removes entries from
		// the list.
		for (Activity activity : new ArrayList<>(activities)) {
			activity.finish();
		}
	}

	/**
	 * After the bring dialog opened from the close button: the pages end as on close.
	 */
	public void refresh() {
		closeAll();
	}
}
