/*
 * Backs the list on a video detail screen: the source video comes first, then pages of related
 * items from RelatedNewsLoader, with native ads inserted between them. Two strategy items decide
 * how cells bind: videoStrategy handles info items and is the one isActive reports, while
 * adStrategy handles NativeAd items. The adapter registers as an AdLoader listener, and AdLoader
 * offers ads through onAdLoaded at construction and whenever scrolling stops; the adapter takes
 * one only when scroll state, layout and spacing allow. Focus and on-screen position together
 * decide which inserted ads may refresh, and reportPlayStats uploads the counters and unregisters
 * from AdLoader.
 */
package com.cs.bd.infoflow.sdk.core.view.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.infoflow.sdk.core.ad.AdEvents;
import com.cs.bd.infoflow.sdk.core.ad.AdLoader;
import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.ad.type.AdTypeBanner;
import com.cs.bd.infoflow.sdk.core.ad.type.AdTypeNative;
import com.cs.bd.infoflow.sdk.core.ad.type.AdTypeVideo;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellBanner;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellCard;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellFooter;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellGroup;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellImage;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellType;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellVideo;
import com.cs.bd.infoflow.sdk.core.data.LoadCallback;
import com.cs.bd.infoflow.sdk.core.data.RelatedNewsLoader;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.statistics.event.EventReporter;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.view.play.VideoPlayerManager;
import com.cs.bd.infoflow.sdk.core.widget.RoundedDrawable;
import com.cs.bd.infoflow.sdk.core.widget.adapter.CountableAdapter;
import com.cs.bd.infoflow.sdk.core.widget.adapter.PlaceholderItem;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情页列表适配器
 */
public class VideoDetailAdapter extends CountableAdapter implements AdEvents.AdListener {
    /**
     * Cell layouts passed to NativeAd.prepareView in onAdLoaded; an ad that cannot build a view
     * from any of these is released instead of inserted.
     */
    private static final AdCellType[] adCellTypes = new AdCellType[]{
            AdTypeBanner.INSTANCE,
            AdTypeNative.INSTANCE,
            AdTypeVideo.INSTANCE,
            new AdCellGroup(
                    AdCellBanner.INSTANCE,
                    AdCellCard.INSTANCE,
                    AdCellImage.INSTANCE,
                    AdCellVideo.INSTANCE,
                    AdCellFooter.INSTANCE
            )
    };
    private final VideoAdStrategy videoStrategy;       // 视频资讯策略
    private final List<StrategyRecyclerAdapter.StrategyItem> items;
    /**
     * Keys are the adapter positions recorded at insertion time and values are the inserted ads;
     * the focus and scroll handlers walk this map to switch ad refreshing on or off.
     */
    private final SparseArrayCompat<NativeAd> adsByPosition; // 已展示广告列表
    private final RecyclerView recyclerView;
    private final Context context;
    private PlaceholderItem adStrategy;                 // 广告策略
    private InfoBean source;                            // 视频信息
    private LoadListener loadListener;                  // 加载视频的监听
    private boolean loading;                            // 加载中的标记位
    private boolean focused;                            // 当前界面是否有焦点
    /**
     * Index of the next related-news page to request; it grows only after a successful paged load,
     * so a failed page is requested again with the same index.
     */
    private int pages = 0;                                  // 资讯页数
    /**
     * Minus one means no ad has been inserted yet, which turns off the spacing check in
     * onAdLoaded.
     */
    private int lastAdPosition = -1;                    // 上一个广告展示的位置
    private ScrollListener scrollListener;              // 滚动的监听
    private InfoFlowConfig infoFlow;                     // 配置
    private boolean exposureDisabled;                   // 禁止上报展示数据

    /**
     * Order matters here: strategies must be set before the source item is added, and the adapter
     * is registered with AdLoader before consume so a pending ad can arrive through onAdLoaded
     * during construction.
     */
    public VideoDetailAdapter(@NonNull Context context, @NonNull InfoBean source, @NonNull LoadListener loadListener, @NonNull RecyclerView recyclerView, InfoFlowConfig infoFlow) {
        super("SecondVideoAdapter");

        items = new ArrayList<>();
        adsByPosition = new SparseArrayCompat<>();

        this.context = context;
        this.source = source;
        this.loadListener = loadListener;
        this.recyclerView = recyclerView;
        this.infoFlow = infoFlow;

        videoStrategy = new VideoAdStrategy(loadListener);
        videoStrategy.setConfig(infoFlow);
        videoStrategy.setAdapter(this);
        // The list order of the two strategies is the order passed to setStrategies.
        items.add(videoStrategy);

        adStrategy = new PlaceholderItem();
        items.add(adStrategy);

        setStrategies(items);
        // The source video becomes item 0, so a list holding only it has a count of one, the case
        // onAdLoaded treats specially.
        addItems(new Object[]{source});

        if (this.loadListener != null) {
            this.loadListener.onLoadBefore();
        }

        LogUtil.d("SecondVideoAdapter", "SecondVideoAdapter: 尝试消耗广告");
        AdLoader.getInstance(this.context).register(this).consume(this);

        scrollListener = new ScrollListener();
        this.recyclerView.addOnScrollListener(scrollListener);

        // Starts fetching the first related page (page 0) right away.
        loadNextPage();
    }

    /**
     * 刷新视频广告
     */
    public final void refreshVideos() {
        videoStrategy.refresh();
    }

    public final void loadNextPage() {
        // Set before the request, so isIdle returns false until the callback runs.
        loading = true;
        LogUtil.i("SecondVideoAdapter", "当前要请求的pages: " + pages);
        RelatedNewsLoader.of(source).load(context, pages, new LoadCallback<InfoBean>() {
            @Override
            public void onLoaded(List<InfoBean> infoBeanList, boolean isPaged, boolean isSucceed) {
                // Both flags must hold; a successful but unpaged result is reported to the
                // listener as a failure and does not advance pages.
                if (isSucceed && isPaged) {
                    VideoDetailAdapter.this.addItems(infoBeanList);
                    loadListener.onLoadSucceed();
                    pages++;
                } else {
                    loadListener.onLoadFailed();
                }
                // This is cleared on both paths. While it is set, isIdle suspends shown
                // counting.
                loading = false;
            }
        });
    }

    @NonNull
    @Override
    protected final SimpleRecyclerViewHolder onCreateHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        SimpleRecyclerViewHolder holder = super.onCreateHolder(inflater, parent, viewType);
        // Every holder, whether video or ad, gets the same RoundedDrawable background.
        holder.getRootView().setBackgroundDrawable(new RoundedDrawable(DrawUtils.dip2px(1), 0xff999999, 1));
        return holder;
    }

    public final boolean isLoading() {
        return loading;
    }

    /**
     * 重新设置是否刷新广告填充
     */
    public final void onFocusChanged(boolean focus) {
        // The stored flag is also read later by bind-time runnables and by updateAdVisibility,
        // which does nothing while unfocused.
        focused = focus;
        if (!focus) {
            LogUtil.d("SecondVideoAdapter", "onFocusChanged: 当前界面失去焦点，设定广告不刷新");
            // Losing focus stops refreshing for every tracked ad, wherever it is on screen.
            int size = adsByPosition.size();
            for (int i = 0; i < size; i++) {
                NativeAd ad = adsByPosition.valueAt(i);
                if (null != ad) {
                    ad.setRefreshEnabled(false);
                }
            }
        } else {
            LogUtil.d("SecondVideoAdapter", "onFocusChanged: 获取界面焦点，按照广告位置设置刷新装填");
            // Regaining focus does not enable all ads; only those whose centre lies inside the
            // list are switched back on.
            scrollListener.updateAdVisibility();
        }
    }

    @Override
    protected final void countShown(StrategyRecyclerAdapter.StrategyItem strategy, View itemView, int position, Object item) {
        super.countShown(strategy, itemView, position, item);
        // Adds the player manager's own shown count on top of the base counting.
        VideoPlayerManager.getInstance().onItemShown();
    }

    @Override
    protected final boolean isActive(StrategyRecyclerAdapter.StrategyItem strategy) {
        return strategy == videoStrategy;
    }

    @Override
    protected final boolean isIdle() {
        // Blocks idle-dependent work while a page is loading, the flag that loadNextPage sets and
        // clears.
        return !loading;
    }

    @Override
    protected final void onBindHolder(SimpleRecyclerViewHolder holder, int viewType, Object data, int position) {
        super.onBindHolder(holder, viewType, data, position);
        // Which strategy owns the position decides which event is reported.
        StrategyRecyclerAdapter.StrategyItem strategy = getStrategy(position);
        // 根据不同的Strategy处理不同的上报事件
        if (adStrategy == strategy) {
            NativeAd nativeAd = (NativeAd) data;
            InfoflowStats.uploadAdShow(context, nativeAd.getAdId(), nativeAd.getAdType());
            // 记录item根布局
            View itemView = holder.getRootView();
            // Posted so the check runs after layout, when getTop and getHeight hold real values
            // rather than the zeros of an unlaid view.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    int top = itemView.getTop();
                    int height = itemView.getHeight();
                    int containerHeight = recyclerView.getHeight();
                    // For example top = -100 and height = 300 give centre 50, which counts as
                    // visible; top = -200 gives centre -50, which does not.
                    int center = top + (height >> 1);
                    LogUtil.d("SecondVideoAdapter", "bindViewData: " +
                            "当前绑定到界面上的对象为广告" +
                            "，刷新展示状态: top = " + top + ", height = " + height + "，中位线：" + center + ", 容器高度 = " + containerHeight);
                    // Focus is read when the runnable runs, not when the item was bound.
                    if (!focused) { // 无焦点情况下不需要刷新
                        LogUtil.d("SecondVideoAdapter", "bindViewData: 添加广告" + nativeAd + "到界面，此时界面未获取到焦点，设置成不刷新");
                        nativeAd.setRefreshEnabled(false);
                    } else {
                        // 根据位置判别广告是否可见
                        if (center > 0 && center < containerHeight) {
                            LogUtil.d("SecondVideoAdapter", "bindViewData: 添加广告" + nativeAd + "到界面，设置成可刷新");
                            nativeAd.setRefreshEnabled(true);
                        } else {
                            LogUtil.d("SecondVideoAdapter", "bindViewData: 添加广告" + nativeAd + "到界面，设置成不刷新");
                            nativeAd.setRefreshEnabled(false);
                        }
                    }
                }
            });
        } else if (videoStrategy == strategy) {
            // 有需要才上报
            if (!exposureDisabled) {
                EventReporter.report(((InfoBean) data).getId(),
                        ConfigHelper.getInstance(context).getCid(),
                        infoFlow.getLoader().getId(),
                        1, 2);
            }
        }
    }

    /**
     * 禁止上报相关数据
     */
    public final void disableAdExposure() {
        exposureDisabled = true;
    }

    @Override
    public final boolean onAdLoaded(NativeAd ad) {
        // Returning false leaves the ad with AdLoader; returning true tells it the ad was
        // consumed. An ad arriving mid-scroll is counted as skipped and offered again when
        // scrolling stops.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            LogUtil.d("SecondVideoAdapter", "onAdLoaded: 广告加载完成但是此时列表未处于稳定状态，等待下次展示机会");
            InfoflowStats.uploadAdSkip(context, "4");
            return false;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            LogUtil.d("SecondVideoAdapter", "onAdLoaded: 当前列表的 LayoutManager 不是线性列表或者为 null，等待下次展示机会");
            return false;
        }
        // Counts ads already in the list; with none yet, placement ignores what is visible.
        int adItemCount = 0;
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (getItem(i) instanceof NativeAd) {
                adItemCount++;
            }
        }
        int target = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
        // With only the source item or no ads yet, target is reset to 0 so the ad goes right after
        // the first item; otherwise a fully visible item is required.
        if (getItemCount() != 1 && adItemCount != 0) {
            if (target == RecyclerView.NO_POSITION) {
                LogUtil.d("SecondVideoAdapter", "onAdLoaded: 当前列表不存在完全可见的 item，等待下次展示机会");
                return false;
            }
        } else {
            // 列表只有一项或尚无广告时，从第一项之后插入
            target = 0;
        }
        // 计算上一次的广告插入位置，最低间隔 4 个 item
        if (lastAdPosition >= 0) {
            int distance = target - lastAdPosition;
            if (distance <= 3) {
                LogUtil.d("SecondVideoAdapter", "insertAd: 上一个广告位置=" + lastAdPosition + "，而当前第一个完全展示的索引 = " + target + "，间隔未超过 4 个，等待下次展示机会");
                return false;
            }
        }
        // 插入到第一个完全可见的条目之后
        target = target + 1;
        // 未得到正确的广告类型，直接消耗，等待下次广告展示机会再填充
        if (!(ad instanceof NativeAd)) {
            LogUtil.d("SecondVideoAdapter", "onAdLoaded: 当前广告类型异常，直接消耗");
            ad.release();
            return true;
        }
        // 当前广告不能被正常显示
        if (!ad.prepareView(adCellTypes)) {
            LogUtil.d("SecondVideoAdapter", "insertAd: 当前广告无法实例化成视图布局，跳过此条广告");
            ad.release();
            return true;
        }
        // 获取当前最新的 item 总量
        int itemCnt = getItemCount();
        // 列表多于一项且插入位置在最后一项之前时插入到该位置，否则追加到末尾
        int insertPosition;
        // Example: with 12 items and target 10, 10 is below 11 so the ad is inserted at 10; with
        // 11 items it appends and records position 11.
        if ((itemCnt - 1 > 0) && (target < itemCnt - 1)) {
            insertPosition = target;
            insertItem(insertPosition, ad);
            LogUtil.d("SecondVideoAdapter", "onAdLoaded: 广告植入位置：" + insertPosition);
        } else {
            addItems(new Object[]{ad});
            LogUtil.d("SecondVideoAdapter", "onAdLoaded: 广告插入到末尾: " + itemCnt);
            insertPosition = itemCnt;
        }
        // 记录广告
        lastAdPosition = insertPosition;
        adsByPosition.put(insertPosition, ad);
        // Asks AdLoader to load the next ad once this one is in place.
        AdLoader.getInstance(context).loadNext();
        // 消耗广告
        return true;
    }

    @Override
    public final void onAdClicked(NativeAd ad) {
        InfoflowStats.uploadAdClick(context, ad.getAdId(), ad.getAdType());
    }

    public final void reportPlayStats() {
        // Uploads the shown and click counters kept by the base adapter.
        InfoflowStats.uploadShownCount(infoFlow.getSender(), context, getShownCount());
        InfoflowStats.uploadClickCount(infoFlow.getSender(), context, getClickCount());
        // The last argument separates the two play counts: 0 for auto play and 1 for click play.
        InfoflowStats.uploadPlayCount(infoFlow.getSender(), context, VideoPlayerManager.getInstance().getAutoPlayCount(), 0);
        LogUtil.i("SecondVideoAdapter", "自动播放个数为: " + VideoPlayerManager.getInstance().getAutoPlayCount());
        InfoflowStats.uploadPlayCount(infoFlow.getSender(), context, VideoPlayerManager.getInstance().getClickPlayCount(), 1);
        LogUtil.i("SecondVideoAdapter", "点击播放个数为: " + VideoPlayerManager.getInstance().getClickPlayCount());
        // Undoes the registration made in the constructor.
        AdLoader.getInstance(context).unregister(this);
    }

    /**
     * Callbacks for related-page loading: onLoadBefore fires once in the constructor before the
     * first request, and onLoadSucceed or onLoadFailed after each page result.
     */
    public interface LoadListener {
        /**
         * 加载比较耗时操作之前
         */
        void onLoadBefore();

        /**
         * 加载成功
         */
        void onLoadSucceed();

        /**
         * 未获得数据
         */
        void onLoadFailed();

        /**
         * 显示网络提示框
         */
        void showNetWorkTipDialog(boolean redirect);

    }

    private final class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
            switch (state) {
                case RecyclerView.SCROLL_STATE_IDLE: {
                    // 列表静止时尝试填充广告
                    AdLoader.getInstance(context).consume(VideoDetailAdapter.this);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Visibility is recomputed only while the list is moving; the idle case is handled by
            // the consume call above.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                updateAdVisibility();
            }
        }

        private void updateAdVisibility() {
            // No ad gets refresh turned on while the screen lacks focus.
            if (!focused) {
                return;
            }
            // Assumes a LinearLayoutManager, unlike onAdLoaded which checks its type first.
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();
            // 当前有部分可见区域的时候才需要重新计算
            if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION &&
                    first < last) {
                int count = adsByPosition.size();
                for (int i = 0; i < count; i++) {
                    int position = adsByPosition.keyAt(i);
                    NativeAd ad = adsByPosition.valueAt(i);
                    if (first <= position && position <= last) {
                        View itemView = manager.findViewByPosition(position);
                        SimpleRecyclerViewHolder holder = null;
                        if (null != itemView) {
                            // The view's tag is expected to hold its SimpleRecyclerViewHolder; a
                            // missing view or tag leaves that ad unchanged.
                            holder = (SimpleRecyclerViewHolder) itemView.getTag();
                        }
                        if (null != holder) {
                            Object tag = holder.getTag();
                            // Only acts when the holder bound at that position carries the same ad
                            // object recorded in the map.
                            if (tag == ad) {
                                int top = itemView.getTop();
                                // Height from bottom minus top gives the same centre rule as bind
                                // time: refresh only while the midpoint lies strictly between 0
                                // and the list height.
                                int height = itemView.getBottom() - top;
                                int center = top + (height >> 1);
                                int containerHeight = recyclerView.getHeight();
                                if (center > 0 && center < containerHeight) {
                                    ad.setRefreshEnabled(true);
                                } else {
                                    ad.setRefreshEnabled(false);
                                }
                            }
                        }
                    } else {
                        // Ads whose recorded position is outside the visible range always stop
                        // refreshing.
                        ad.setRefreshEnabled(false);
                    }
                }
            }
        }
    }
}
