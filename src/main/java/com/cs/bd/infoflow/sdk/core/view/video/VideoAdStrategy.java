/*
 * Renders each InfoBean as a video row with its title and a minutes:seconds duration, and sends
 * taps to the single player that VideoPlayerManager hands out. A tap on mobile data, while the
 * manager is not suspended, parks the row in the pending fields and asks the LoadListener to show
 * the tip. A later call to refresh() then plays the parked row. Both bind() and play() move that
 * one player view between row containers, so at most one row holds it at a time.
 */
package com.cs.bd.infoflow.sdk.core.view.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.commerce.util.NetUtil;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.util.TextUtil;
import com.cs.bd.infoflow.sdk.core.view.play.VideoPlayer;
import com.cs.bd.infoflow.sdk.core.view.play.VideoPlayerManager;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;

/**
 * Video rows of the video detail page (the source video included); a tap plays the row in the
 * shared player, after the mobile-data tip when on mobile data.
 */
public class VideoAdStrategy extends StrategyRecyclerAdapter.StrategyItem {

	/**
	 * Shows the mobile-data tip. When this listener also implements
	 * VideoPlayer.PlayFinishListener, play() registers it on the player as well.
	 */
	private final VideoDetailAdapter.LoadListener listener;
	private InfoFlowConfig config;
	/**
	 * Read only by refresh() to rebind all rows, so it must be set before refresh() is called with
	 * nothing pending.
	 */
	private VideoDetailAdapter adapter;

	// the row tapped while the mobile-data tip is open
	private View pendingView;
	private int pendingPosition;
	private InfoBean pendingItem;

	public VideoAdStrategy(VideoDetailAdapter.LoadListener listener) {
		this.listener = listener;
	}

	public void setConfig(InfoFlowConfig config) {
		this.config = config;
	}

	public void setAdapter(VideoDetailAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean isFor(Object data) {
		return data instanceof InfoBean;
	}

	@Override
	public SimpleRecyclerViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
		return new SimpleRecyclerViewHolder(inflater.inflate(R.layout.cl_infoflow_item_video, parent, false));
	}

	@Override
	public void bind(SimpleRecyclerViewHolder holder, int position, Object data) {
		// The duration is split by 60 into whole minutes and a zero-padded remainder: 125 shows as
		// 2:05 and 59 as 0:59.
		InfoBean item = (InfoBean) data;
		((TextView) holder.findView(R.id.cl_infoflow_video_title)).setText(item.getTitle());
		((TextView) holder.findView(R.id.cl_infoflow_video_duration)).setText(item.getDuration() / 60 + ":" + String.format("%02d", item.getDuration() % 60));
		// a recycled row keeps the shared player only while it shows the playing position
		ViewGroup container = holder.findView(R.id.webView_container);
		VideoPlayer player = VideoPlayerManager.getInstance().getPlayer();
		// The null check covers the case where the manager has no player yet.
		if (player != null && player.getParent() == container && position != VideoPlayerManager.getInstance().getCurrentPosition()) {
			container.removeView(player);
		}
	}

	@Override
	public void onItemClick(View view, int position, Object data) {
		// The tip appears only when Wi-Fi is off, some network is up and the manager is not
		// suspended. With no network at all, or on Wi-Fi, the row plays at once.
		if (!NetUtil.isWifiEnable(view.getContext()) && NetUtil.isNetWorkAvailable(view.getContext())
				&& !VideoPlayerManager.getInstance().isSuspended()) {
			// Only the latest tapped row is kept, so a second tap before refresh() overwrites the
			// first.
			pendingView = view;
			pendingPosition = position;
			pendingItem = (InfoBean) data;
			listener.showNetWorkTipDialog(true);
		} else {
			play(view, position, (InfoBean) data);
		}
	}

	/**
	 * Plays the row tapped behind the mobile-data tip; with none waiting, rebinds the rows.
	 */
	public void refresh() {
		if (pendingView != null) {
			play(pendingView, pendingPosition, pendingItem);
			// Clearing the view marks nothing as pending, so the next refresh() rebinds the rows
			// instead of replaying. The position and item fields are only read while a view is
			// set.
			pendingView = null;
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Moves the shared player into this row's container, detaching it first from any other parent,
	 * since a view can have only one parent. It then resets the player, loads the item's video and
	 * records the position.
	 */
	private void play(View row, int position, InfoBean item) {
		VideoPlayerManager manager = VideoPlayerManager.getInstance();
		VideoPlayer player = manager.getPlayer();
		ViewGroup container = row.findViewById(R.id.webView_container);
		if (player.getParent() != container) {
			if (player.getParent() != null) {
				((ViewGroup) player.getParent()).removeView(player);
			}
			container.addView(player);
		}
		// This runs before loadVideo, so the stats sent belong to whatever the player held before
		// this tap.
		player.sendStatsAndReset();
		player.loadVideo(TextUtil.format(item.getVideoUrl()), item.getTitle(), item.getId(), item.getCoverUrl());
		if (listener instanceof VideoPlayer.PlayFinishListener) {
			player.setListener((VideoPlayer.PlayFinishListener) listener);
		}
		// bind() compares against this position to decide whether a recycled row keeps the player.
		manager.setCurrentPosition(position);
		manager.onClickPlay();
	}
}
