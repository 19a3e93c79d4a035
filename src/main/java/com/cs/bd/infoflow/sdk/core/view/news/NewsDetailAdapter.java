/*
 * Drives the list under the article on the news detail page, a RecyclerView inside a
 * NestedScrollView. It fills the list with related news loaded at construction and inserts at most
 * one native ad, which AdLoader hands to onAdLoaded. Each scroll event sets the shared scrolling
 * flag, re-checks which stored ads may refresh, and restarts a debounce that later calls
 * onScrollIdle. onScrollIdle clears the flag, calls consume on AdLoader again and reports the
 * fully visible news rows. Every visibility decision comes from getVisiblePct, which compares an
 * item's window position with the scroll view's. The owner calls destroy when the page goes away
 * and onFocusChanged to switch ad refresh with focus.
 */
package com.cs.bd.infoflow.sdk.core.view.news;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.ad.AdBase;
import com.cs.bd.infoflow.sdk.core.ad.AdEvents;
import com.cs.bd.infoflow.sdk.core.ad.AdFormat;
import com.cs.bd.infoflow.sdk.core.ad.AdLoader;
import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.data.LoadCallback;
import com.cs.bd.infoflow.sdk.core.data.RelatedNewsLoader;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.statistics.event.EventReporter;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;
import com.cs.bd.infoflow.sdk.core.util.DebounceTask;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.widget.RoundedDrawable;
import com.cs.bd.infoflow.sdk.core.widget.adapter.PlaceholderItem;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻详情页适配器
 *
 */
public class NewsDetailAdapter extends StrategyRecyclerAdapter implements NestedScrollView.OnScrollChangeListener,
        AdEvents.AdListener {

    /**
     * Constructor context; getContext falls back to it when the base adapter returns null.
     */
    private Context context;
    private InfoBean news;
    /**
     * Supplies the loader whose id goes into every exposure report.
     */
    private InfoFlowConfig config;
    /**
     * Its LayoutManager maps adapter positions to item views for the visibility checks.
     */
    private RecyclerView recyclerView;
    /**
     * Its window bounds define what counts as 100% visible in getVisiblePct, and its scroll events
     * drive the ad and report logic.
     */
    private NestedScrollView scrollView;

    /**
     * Passed to setStrategies in this order: news items first, then the ad placeholder.
     */
    private final List<StrategyRecyclerAdapter.StrategyItem> strategies = new ArrayList<>();

    private final NewsItemStrategy newsStrategy;
    /**
     * Ad rows are recognised in onBindHolder by comparing their strategy with this instance.
     */
    private PlaceholderItem adStrategy;

    /**
     * Inserted ads keyed by the adapter position they were inserted at; onAdLoaded keeps this to
     * at most one entry, and destroy releases and empties it.
     */
    private final SparseArrayCompat<NativeAd> ads = new SparseArrayCompat<>();
    /**
     * -1 until the first ad is placed; onAdLoaded uses it for its spacing check.
     */
    private int lastAdPosition = -1;

    private final ScrollIdleHandler idleHandler;

    /**
     * Wires the news and ad strategies, listens to the scroll view and to AdLoader, and loads
     * related news from offset 0. The AdLoader listener is removed only in destroy().
     */
    public NewsDetailAdapter(Context context,
                             InfoBean news,
                             InfoFlowConfig config,
                             RecyclerView recyclerView,
                             NestedScrollView nestedScrollView
    ) {
        this.context = context;
        this.news = news;
        this.config = config;
        this.recyclerView = recyclerView;
        scrollView = nestedScrollView;
        // The strategy gets the config and a back-reference to this adapter before it is
        // registered.
        newsStrategy = new NewsItemStrategy(2);
        newsStrategy.setConfig(config);
        newsStrategy.setAdapter(this);
        strategies.add(newsStrategy);

        adStrategy = new PlaceholderItem();
        strategies.add(adStrategy);

        setStrategies(strategies);

        // Created with this adapter as its target, which execute casts back to call onScrollIdle.
        idleHandler = new NewsDetailAdapter.ScrollIdleHandler(this);

        nestedScrollView.setOnScrollChangeListener(this);

        // Registers this listener, then calls consume; webPageState is still null here, so an ad
        // delivered while the list is empty is declined by onAdLoaded.
        AdLoader.getInstance(context).register(this).consume(this);

        LogUtil.d(TAG, "loadMore: ");

        // Requests the first page of related news, offset 0, for this article.
        RelatedNewsLoader.of(news).load(context, 0, new LoadCallback<InfoBean>() {
            @Override
            public void onLoaded(List<InfoBean> list, boolean isDataRequestSuccess, boolean isDataParseSuccess) {
                LogUtil.d(TAG, "loadMore:onLoadFinish: size=", CollectionUtils.size(list), " req:", isDataRequestSuccess,
                        " parse:", isDataParseSuccess);

                // Items are added only when both the request and the parse succeeded; a failed
                // load leaves the list empty and reports nothing.
                if (isDataRequestSuccess && isDataParseSuccess) {

                    NewsDetailAdapter.this.addItems(list);

                    if (list.size() > 0) {
                        InfoflowStats.uploadRelatedNewsShow(NewsDetailAdapter.this.getContext());

                        // consume is called again now that rows exist, since an earlier ad could
                        // have been declined for an empty list.
                        AdLoader.getInstance(NewsDetailAdapter.this.getContext()).consume(NewsDetailAdapter.this);


                        // Reports the first two adapter positions as shown; a position that does
                        // not hold an InfoBean is skipped by the instanceof check.
                        for (int i = 0; i < 2; i++) {
                            Object data = NewsDetailAdapter.this.getItem(i);
                            if (data instanceof InfoBean) {
                                InfoBean news = (InfoBean) data;

                                String cid = ConfigHelper.getInstance(NewsDetailAdapter.this.context).getCid();
                                EventReporter.report(news.getId(), cid, NewsDetailAdapter.this.config.getLoader().getId(),
                                        1, 2);

                            }
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        // Set first, so onAdLoaded declines ads while the list is moving.
        scrolling = true;

        // Ad refresh is re-evaluated on every scroll step, not only once scrolling stops.
        refreshAdSwitch();

        idleHandler.restart();
    }

    // 滚动停止后回调 onScrollIdle()
    private static final class ScrollIdleHandler extends DebounceTask {

        /**
         * Receives the target given to the constructor and calls onScrollIdle on it.
         */
        @Override
        protected final void execute(@NonNull Object msg) {
            ((NewsDetailAdapter) msg).onScrollIdle();
        }

        public ScrollIdleHandler(NewsDetailAdapter target) {
            super(target);
        }
    }

    private static final String TAG = "NewsDetailAdapter";

    private boolean scrolling;

    /**
     * Clears the scrolling flag, calls consume now that the list is stable, and reports the news
     * rows fully inside the scroll view. Example: row 0 cut off at the top and rows 1 and 2 fully
     * visible gives first 1; the second search stops at 2, so rows 1 and 2 are reported. If row 2
     * were partial and row 3 full, rows 1 to 3 would be reported. With only row 1 full, only row 1
     * is reported.
     */
    final void onScrollIdle() {
        scrolling = false;

        LogUtil.d(TAG, "onScrollIdle: 停止滚动");

        AdLoader.getInstance(getContext()).consume(this);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int itemCount = getItemCount();

        int firstFullVisibleItem = -1;

        for (int i = 0; i < itemCount; i++) {
            // findViewByPosition returns null for rows with no laid-out view, and those rows are
            // skipped.
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView == null) {
                continue;
            }

            float pct = getVisiblePct(itemView);

            if (pct >= 1) {
                firstFullVisibleItem = i;
                break;
            }
        }

        if (firstFullVisibleItem != -1) {

            int lastFullVisibleItem = -1;

            // 在开始测量后续的可见的item
            for (int i = firstFullVisibleItem + 1, c = itemCount; i < c; i++) {

                View itemView = layoutManager.findViewByPosition(i);
                if (itemView == null) {
                    continue;
                }

                float pct = getVisiblePct(itemView);

                if (pct >= 1) {
                    lastFullVisibleItem = i;
                    break;
                }
            }

            if (lastFullVisibleItem != -1) {

                for (int i = firstFullVisibleItem,
                     c = lastFullVisibleItem; i <= c; i++) {

                    Object data = getItem(i);
                    if (data instanceof InfoBean) {

                        InfoBean item = (InfoBean) data;

                        EventReporter.report(item.getId(), ConfigHelper.getInstance(getContext()).getCid(),
                                config.getLoader().getId(), 1, 2);

                    }

                }

            } else {

                Object data = getItem(firstFullVisibleItem);

                if (data instanceof InfoBean) {
                    InfoBean item = (InfoBean) data;

                    EventReporter.report(item.getId(), ConfigHelper.getInstance(getContext()).getCid(),
                            config.getLoader().getId(), 1, 2);
                }
            }
        }
    }

    /**
     * Returns the base adapter's context, or the constructor's when that is null.
     */
    @Override
    public final Context getContext() {

        Context activity = super.getContext();
        return activity == null ? context : activity;
    }

    @NonNull
    @Override
    protected final SimpleRecyclerViewHolder onCreateHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Every holder, news or ad, gets a new RoundedDrawable background built from 1dp converted
        // to pixels.
        SimpleRecyclerViewHolder holder = super.onCreateHolder(inflater, parent, viewType);

        holder.getRootView().setBackgroundDrawable(new RoundedDrawable(
                DrawUtils.dip2px(1.0F), 0x1A000000, 1));

        return holder;
    }

    @Override
    protected final void onBindHolder(SimpleRecyclerViewHolder holder, final int itemViewType, final Object data, int position) {
        super.onBindHolder(holder, itemViewType, data, position);

        // Ad rows are identified by their strategy object, not by the type of their data.
        StrategyRecyclerAdapter.StrategyItem itemDelegate = getStrategy(position);
        if (adStrategy == itemDelegate) {
            // Counted on every bind, so rebinding the same ad row counts it again.
            InfoflowStats.uploadAdShow(getContext());

            final View view = holder.getRootView();

            // Deferred with post so getVisiblePct reads the view's window position after binding
            // rather than during it; data is cast to NativeAd because only onAdLoaded puts rows
            // under this strategy.
            view.post(new Runnable() {
                @Override
                public void run() {

                    final NativeAd ad = (NativeAd) data;

                    // Looser than refreshAdSwitch's 0.5. Negative values mean the view lies
                    // outside the scroll view. Example: container bottom 900, ad top 940, height
                    // 100 gives (900 - 940) / 100 = -0.4, so refresh is enabled.
                    if (getVisiblePct(view) > -0.5f) {
                        LogUtil.d(TAG, "bindViewData: 添加广告" + ad + "到界面，设置成可刷新");
                        ad.setRefreshEnabled(true);
                    } else {
                        LogUtil.d(TAG, "bindViewData: 添加广告" + ad + "到界面，设置成不刷新");
                        ad.setRefreshEnabled(false);
                    }

                }
            });
        }
    }

    @Override
    protected final void onItemClick(StrategyRecyclerAdapter.StrategyItem delegate, View itemView, int position, Object data) {
        super.onItemClick(delegate, itemView, position, data);

        // Only InfoBean rows with isRecommended set count here; ad clicks arrive through
        // onAdClicked instead.
        if (data instanceof InfoBean) {
            InfoBean news = (InfoBean) data;

            if (news.isRecommended()) {
                InfoflowStats.uploadRelatedNewsClick(getContext());
            }
        }

    }

    /**
     * Must be called when the page goes away. It unregisters from AdLoader and consumes every
     * inserted ad.
     */
    public final void destroy() {
        AdLoader.getInstance(getContext()).unregister(this);

        // Releases each stored ad, skipping null entries, before the map is emptied.
        for (int i = 0, c = ads.size(); i < c; i++) {
            AdBase ad = ads.valueAt(i);
            if (ad == null) {
                continue;
            }
            ad.release();
        }
        ads.clear();
    }

    /**
     * For each stored ad, looks up the view at its recorded position. It acts only when that
     * view's holder still carries this exact ad as its tag, so a recycled view showing other data
     * is left alone. The ad refreshes while at least half of the view lies inside the scroll view.
     */
    private void refreshAdSwitch() {
        LogUtil.d(TAG, "refreshAdSwitch: ");

        for (int i = 0, c = ads.size(); i < c; i++) {
            int key = ads.keyAt(i);
            View itemView = recyclerView.getLayoutManager().findViewByPosition(key);
            // The view tag is expected to hold its SimpleRecyclerViewHolder; a position with no
            // view gives null and is skipped.
            SimpleRecyclerViewHolder recyclerViewHolder = itemView != null ? (SimpleRecyclerViewHolder) itemView.getTag() : null;
            if (recyclerViewHolder != null) {
                NativeAd ad = ads.valueAt(i);
                if (recyclerViewHolder.getTag() == ad) {
                    if (getVisiblePct(itemView) >= 0.5F) {
                        LogUtil.d(TAG, "refreshAdSwitch: 广告展示面积>50%设置广告刷新");
                        ad.setRefreshEnabled(true);
                    } else {
                        LogUtil.d(TAG, "refreshAdSwitch: 广告展示面积<50%禁止广告刷新");
                        ad.setRefreshEnabled(false);
                    }
                }
            }
        }
    }

    // 提供网页是否加载完毕的状态
    public interface WebPageState {
        boolean isPageLoaded();
    }

    /**
     * Null until setWebPageState is called; onAdLoaded then treats the page as not loaded.
     */
    private WebPageState webPageState;

    public final NewsDetailAdapter setWebPageState(WebPageState handler) {
        webPageState = handler;
        return this;
    }

    /**
     * Scratch array: first filled with the scroll view's window position, then reused for each
     * item.
     */
    private int[] location;

    /**
     * Scroll view's window top and bottom, measured on the first getVisiblePct call and reused
     * afterwards.
     */
    private int containerTop, containerBottom;

    /**
     * Returns the share of itemView's height inside the scroll view's window bounds: 1 when fully
     * inside, between 0 and 1 when cut off, negative when outside. Example: container 100 to 900,
     * item top 850, height 100 gives (min(900, 950) - max(100, 850)) / 100 = 0.5.
     */
    private float getVisiblePct(View itemView) {

        if (location == null) {

            location = new int[2];
            scrollView.getLocationInWindow(location);

            containerTop = location[1];
            containerBottom = containerTop + scrollView.getHeight();

            LogUtil.d(TAG, "getVisiblePct: containerTop:", containerTop);
            LogUtil.d(TAG, "getVisiblePct: containerBottom:", containerBottom);
        }

        // 求 itemView 的可视高度百分比

        itemView.getLocationInWindow(location);

        int top = location[1];
        int bottom = top + itemView.getHeight();

        LogUtil.d(TAG, "getVisiblePct: top:", top);
        LogUtil.d(TAG, "getVisiblePct: bottom:", bottom);
        LogUtil.d(TAG, "getVisiblePct: view=", itemView);

        if (top > containerBottom && bottom < containerTop) {
            return 0;
        }

        int delta = Math.min(containerBottom, bottom) - Math.max(containerTop, top);
        return delta / (float) itemView.getHeight();
    }

    /**
     * Returns false to decline the ad in these cases: while scrolling, without a
     * LinearLayoutManager, with an empty list and no loaded page, when an ad is already stored, or
     * when it is too close to the last ad. Returns true once the ad is either inserted or released
     * because it cannot build a view. After an insert it records the position and calls loadNext.
     */
    @Override
    public final boolean onAdLoaded(final NativeAd ad) {
        // 先检查当前是否处于稳定状态，而非滚动状态

        final int itemCount = getItemCount();
        // LayoutManager 检查
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (scrolling) {
            LogUtil.d(TAG, "onAdLoaded: 广告加载完成但是此时列表未处于稳定状态，等待下次展示机会");
            InfoflowStats.uploadAdSkip(getContext(), "4");
            return false;
        }

        if (!(layoutManager instanceof LinearLayoutManager)) {
            LogUtil.d(TAG, "onAdLoaded: 当前列表的 LayoutManager 不是线性列表或者为 null，等待下次展示机会");
            return false;
        }

        // Reads as (page loaded) or (list not empty); either one is enough to continue.
        if (webPageState != null && webPageState.isPageLoaded() || itemCount != 0) {

        } else {
            LogUtil.d(TAG, "onAdLoaded: 当前网页未加载完毕，且新闻内容为空，无法加载");
            return false;
        }

        int fullVisibleItem = -1;

        // Finds the first fully visible row; it becomes the anchor only in the branch that runs
        // when ads already holds an entry.
        for (int i = 0; i < itemCount; i++) {
            View view = layoutManager.findViewByPosition(i);
            if (view != null && getVisiblePct(view) >= 1.0F) {
                fullVisibleItem = i;
                break;
            }
        }

        // Past this check ads is empty, so anchorItem below stays -1 and the ad goes to position
        // 0.
        if (ads.size() > 0) {
            // 必须保证同一时间仅仅只有一个广告
            LogUtil.d(TAG, "onAdLoaded: 新闻详情页只能展示一个广告");
            return false;
        }

        // 插入位置的参照 item，仅在已有广告时取第一个完全可见的 item
        int anchorItem = -1;

        if (ads.size() == 0) {
        } else {

            if (fullVisibleItem == -1) {
                LogUtil.d(TAG, "onAdLoaded: 当前列表不存在完全可见的 item，等待下次展示机会");
                return false;
            }

            anchorItem = fullVisibleItem;
        }

        // With anchorItem at -1, any recorded lastAdPosition gives a gap of -1 or less, which is
        // within 3, so the ad is declined.
        if (lastAdPosition >= 0) {
            // 距离上一个广告过近
            int gap = anchorItem - lastAdPosition;

            if (gap <= 3) {
                LogUtil.d(TAG, "insertAd: 上一个广告位置=" + lastAdPosition + "，而当前第一个完全展示的索引 = " + anchorItem + "，间隔未超过 4 个，等待下次展示机会");
                return false;
            }
        }

        if (ad instanceof NativeAd) {

            // An ad that cannot build its LAYOUT view is released, and true is returned for it.
            if (!ad.prepareView(AdFormat.LAYOUT)) {
                LogUtil.d(TAG, "insertAd: 当前广告无法实例化成视图布局，直接消耗掉此条广告");
                ad.release();

                return true;
            }
        } else {
            // 理论上不存在的
            LogUtil.d(TAG, "onAdLoaded: 当前广告类型异常，直接消耗");
            ad.release();
            return true;
        }


        // Example with 5 rows: anchor 2 gives 3, below layoutItemCount 4, so the ad is inserted at
        // 3. Anchor 3 gives 4, not below 4, so the ad is appended and its position becomes 5.
        // Anchor -1 gives 0: the ad goes first, or is added to an empty list.
        int insertPosition = anchorItem + 1;

        int layoutItemCount = itemCount - 1;

        if (insertPosition == 0) {
            if (itemCount == 0) {
                addItems(new Object[]{ad});
            } else {
                insertItem(insertPosition, ad);
            }
            LogUtil.d(TAG, "onAdLoaded: 广告插入到首位");
        } else if (layoutItemCount > 0 && insertPosition < layoutItemCount) {
            insertItem(insertPosition, ad);
            LogUtil.d(TAG, "onAdLoaded: 广告植入位置：" + insertPosition);
        } else {
            addItems(new Object[]{ad});
            insertPosition = itemCount;
            LogUtil.d(TAG, "onAdLoaded: 广告插入到末尾: " + insertPosition);
        }

        // The spacing check and the ads map both use this final position, which for an appended ad
        // is the old item count.
        lastAdPosition = insertPosition;

        ads.put(insertPosition, ad);

        // The next ad is requested only after a successful insert.
        AdLoader.getInstance(getContext()).loadNext();

        return true;
    }

    @Override
    public final void onAdClicked(NativeAd ad) {
        InfoflowStats.uploadAdClick(getContext());
    }

    /**
     * When the page leaves the front, every stored ad stops refreshing; when it returns,
     * refreshAdSwitch re-enables only ads at least half visible.
     */
    public final void onFocusChanged(boolean infront) {
        if (!infront) {
            LogUtil.d(TAG, "onFocusChanged: 当前界面失去焦点，设定广告不刷新");
            for (int i = 0, c = ads.size(); i < c; i++) {
                NativeAd ad = ads.valueAt(i);
                if (ad == null) {
                    continue;
                }
                ad.setRefreshEnabled(false);
            }
        } else {
            LogUtil.d(TAG, "onFocusChanged: 获取界面焦点，按照广告位置设置刷新装填");
            refreshAdSwitch();
        }
    }
}
