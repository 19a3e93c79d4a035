/*
 * One row type for StrategyRecyclerAdapter: isFor claims InfoBean data, createHolder inflates the
 * row layout, bind fills its texts, and onItemClick starts the matching detail screen. The config
 * given at construction is passed on to that screen.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtil;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;
import com.cs.bd.infoflow.sdk.core.view.news.NewsDetailActivity;
import com.cs.bd.infoflow.sdk.core.view.video.VideoDetailActivity;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;

/**
 * A feed row (title and source); a tap opens the item's news or video detail screen.
 */
public class InfoItemStrategy extends StrategyRecyclerAdapter.StrategyItem {

    private final InfoFlowConfig config;

    public InfoItemStrategy(InfoFlowConfig config) {
        this.config = config;
    }

    @Override
    public boolean isFor(Object data) {
        // A null item fails instanceof and is not claimed.
        return data instanceof InfoBean;
    }

    @Override
    public SimpleRecyclerViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new SimpleRecyclerViewHolder(inflater.inflate(R.layout.cl_infoflow_item_info, parent, false));
    }

    @Override
    public void bind(SimpleRecyclerViewHolder holder, int position, Object data) {
        InfoBean info = (InfoBean) data;
        ((TextView) holder.findView(R.id.cl_infoflow_item_title)).setText(info.getTitle());
        ((TextView) holder.findView(R.id.cl_infoflow_item_source)).setText(info.getSource());
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        InfoBean info = (InfoBean) data;
        // The open_from of the activity the tapped view sits in is carried to the detail screen;
        // when the lookup gives no activity, it is 0.
        int openFrom = BaseInfoflowActivity.getOpenFrom(ActivityUtil.getActivity(view));
        if (info.isVideo()) {
            // The item reaches the detail screen as its toString text, together with this row's
            // config.
            VideoDetailActivity.startActivity(view.getContext(), config, info.toString(), openFrom);
        } else {
            NewsDetailActivity.startActivity(view.getContext(), config, info.toString(), openFrom);
        }
    }
}
