/*
 * A singleton. init creates the player once from the application supplied by the IEnvHelper
 * wrapper and zeroes the counters. release destroys the player and resets every field to its start
 * value, so init must run again before getPlayer returns non-null.
 */
package com.cs.bd.infoflow.sdk.core.view.play;

import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

/**
 * Owns the one VideoPlayer the video detail page moves from row to row, and its play counters.
 */
public class VideoPlayerManager {

	private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

	private VideoPlayer player;
	private boolean suspended;
	/**
	 * -1 means no row holds the player.
	 */
	private int currentPosition = -1;
	private int autoPlayCount;
	private int clickPlayCount;
	private int shownCount;

	public static VideoPlayerManager getInstance() {
		return INSTANCE;
	}

	public void init() {
		if (player == null) {
			player = new VideoPlayer(Wrappers.get(IEnvHelper.class).getApplication());
			player.initView();
		}
		// The counters reset on every init, even when the player is kept, so each count covers the
		// time since the last init.
		autoPlayCount = clickPlayCount = shownCount = 0;
	}

	public VideoPlayer getPlayer() {
		return player;
	}

	/**
	 * "Continue" on the mobile-data tip: no further tip or pause for mobile data until release.
	 */
	public void pausePlayer() {
		suspended = true;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
	}

	public void prepare() {
		// Counts automatic starts; clicked starts are counted through onClickPlay instead.
		autoPlayCount++;
	}

	public void onClickPlay() {
		clickPlayCount++;
	}

	public void onItemShown() {
		shownCount++;
	}

	public int getAutoPlayCount() {
		return autoPlayCount;
	}

	public int getClickPlayCount() {
		return clickPlayCount;
	}

	public void release() {
		if (player != null) {
			player.destroy();
			// Set to null so the next init builds a fresh player instead of reusing a destroyed
			// one.
			player = null;
		}
		currentPosition = -1;
		suspended = false;
		autoPlayCount = clickPlayCount = shownCount = 0;
	}
}
