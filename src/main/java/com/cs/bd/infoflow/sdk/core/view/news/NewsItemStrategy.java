/*
 * A StrategyRecyclerAdapter row type for InfoBean items. bind shows only the title, and a tap
 * starts the video or news detail screen with the stored config. setConfig and setAdapter must be
 * called before any tap, because onItemClick reads both.
 */
package com.cs.bd.infoflow.sdk.core.view.news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;
import com.cs.bd.infoflow.sdk.core.view.video.VideoDetailActivity;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;

/**
 * Related-news rows under an article; a tap opens the item's own detail page.
 */
public class NewsItemStrategy extends StrategyRecyclerAdapter.StrategyItem {

	private InfoFlowConfig config;
	/**
	 * Used only for its context, which supplies the open_from value and starts the next screen.
	 */
	private StrategyRecyclerAdapter adapter;

	public NewsItemStrategy(int pageType) {
	}

	public void setConfig(InfoFlowConfig config) {
		this.config = config;
	}

	public void setAdapter(StrategyRecyclerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean isFor(Object data) {
		return data instanceof InfoBean;
	}

	@Override
	public SimpleRecyclerViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
		return new SimpleRecyclerViewHolder(inflater.inflate(R.layout.cl_infoflow_item_related_news, parent, false));
	}

	@Override
	public void bind(SimpleRecyclerViewHolder holder, int position, Object data) {
		((TextView) holder.findView(R.id.cl_infoflow_related_title)).setText(((InfoBean) data).getTitle());
	}

	@Override
	public void onItemClick(View view, int position, Object data) {
		InfoBean item = (InfoBean) data;
		// When the adapter's context is an activity, its open_from is passed on, so a chain of
		// related items keeps the first source; otherwise it is 0.
		int openFrom = BaseInfoflowActivity.getOpenFrom(adapter.getContext());
		if (item.isVideo()) {
			// A video item opens the video screen even from a news page.
			VideoDetailActivity.startActivity(adapter.getContext(), config, item.toString(), openFrom);
		} else {
			NewsDetailActivity.startActivity(adapter.getContext(), config, item.toString(), openFrom);
		}
	}
}
