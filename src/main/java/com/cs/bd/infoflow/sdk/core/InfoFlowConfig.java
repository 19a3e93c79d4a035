/*
 * Each feed page bundles a display name, a statistics sender number, whether ads may appear, and
 * an InfoLoader for its category. The loader is built once per constant, so every user of a page
 * shares that loader. newStrategies returns a new InfoItemStrategy array on each call, so adapters
 * never share strategy objects.
 */
package com.cs.bd.infoflow.sdk.core;

import com.cs.bd.infoflow.sdk.core.data.InfoLoader;
import com.cs.bd.infoflow.sdk.core.view.InfoItemStrategy;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;

/**
 * The feed pages, in tab order. Ordinals travel in intents, so the order stays fixed.
 */
public enum InfoFlowConfig {
    FOR_YOU("For You", 1, "foryou", true),
    VIDEO("Video", 2, "video", false);

    private final String mName;
    private final int mSender;
    private final boolean mHasAd;
    private final InfoLoader mLoader;

    InfoFlowConfig(String name, int sender, String category, boolean hasAd) {
        mName = name;
        mSender = sender;
        mHasAd = hasAd;
        // false makes this a main-feed loader, so its page 0 may be cached and its items are not
        // marked recommended or secondary.
        mLoader = new InfoLoader(category, false);
    }

    public String getName() {
        return mName;
    }

    /** The statistics sender of this page. */
    public int getSender() {
        return mSender;
    }

    public boolean hasAd() {
        return mHasAd;
    }

    public InfoLoader getLoader() {
        return mLoader;
    }

    /** Fresh row strategies for this page's adapter. */
    public StrategyRecyclerAdapter.StrategyItem[] newStrategies() {
        return new StrategyRecyclerAdapter.StrategyItem[]{new InfoItemStrategy(this)};
    }
}
