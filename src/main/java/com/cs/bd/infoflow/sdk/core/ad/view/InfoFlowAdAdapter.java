/*
 * A feed adapter that mixes native ads and a "bring" banner into the info-flow list. It registers
 * with AdLoader as a listener and asks the loader to consume on visible-item reports and when
 * scrolling becomes idle; onAdLoaded then decides whether and where an ad goes and records its
 * position in adsByPosition. Ad rows are bound through a placeholder strategy, and an ad may
 * refresh only while the page is focused and the row's vertical centre lies inside the
 * RecyclerView. When BringManager allows it, the banner is inserted at position 2 and stored ad
 * positions are shifted to match. onRefreshComplete releases the ads, unregisters from the loader
 * and uploads skip and close statistics.
 */
package com.cs.bd.infoflow.sdk.core.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.imagemanager.AsyncImageLoader;
import com.cs.bd.commerce.util.imagemanager.AsyncImageManager;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.AdEvents;
import com.cs.bd.infoflow.sdk.core.ad.AdFormat;
import com.cs.bd.infoflow.sdk.core.ad.AdLoader;
import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.util.Callback;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowPageView;
import com.cs.bd.infoflow.sdk.core.view.bring.BannerRecordManager;
import com.cs.bd.infoflow.sdk.core.view.bring.BringManager;
import com.cs.bd.infoflow.sdk.core.widget.adapter.InfoFlowAdapter;
import com.cs.bd.infoflow.sdk.core.widget.adapter.PlaceholderItem;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;
import com.cs.bd.infoflow.sdk.core.widget.adapter.TrailingItem;

import java.util.List;

public class InfoFlowAdAdapter extends InfoFlowAdapter implements AdEvents.AdListener {

	private static final String TAG = "InfoFlowAdAdapter";

	/**
	 * Keyed by the adapter position of each ad. Keys move down one when the bring view is inserted
	 * before them.
	 */
	private final SparseArrayCompat<NativeAd> adsByPosition = new SparseArrayCompat<>();

	/**
	 * The strategy that renders ad rows; it is recreated on each onDataChanged and matched by
	 * identity in onBindHolder.
	 */
	private PlaceholderItem leadingAdapter;
	private TrailingItem trailingAdapter;

	/**
	 * Position of the most recently inserted ad, or -1 when none; used to keep new ads more than
	 * three rows after it.
	 */
	private int lastAdPosition = -1;
	/**
	 * adInserted and adLoaded select the skip reason uploaded in onRefreshComplete.
	 */
	private boolean adInserted = false;
	private boolean adLoaded = false;
	/**
	 * Created lazily in reportVisibleItems, and only when the configured bring style is 3.
	 */
	BringManager bringController;
    private boolean insertingBring;
    /**
     * A banner that was shown but not clicked counts as one close when the refresh completes.
     */
    private boolean bringShown;
    boolean clicked;
    /**
     * Static, so it is shared by every adapter instance; it is built once at 360 by 291 dp.
     */
    private static AsyncImageLoader.ImageScaleConfig imageScaleConfig;

	private final ScrollListener scrollListener = new ScrollListener();

	public InfoFlowAdAdapter(Context context, InfoFlowConfig config, Callback<Void> callback) {
		super(context, config, callback);
		AdLoader.getInstance(getContext()).register(this);

		this.context = context;

	}



	/**
	 * Written by onLoadStateChanged; ads are allowed to refresh only while this is true.
	 */
	private boolean focused;

	@SuppressWarnings("UnusedReturnValue")
	@Override
	public final InfoFlowAdapter bindViews(InfoFlowPageView pageView, RecyclerView recyclerView) {
		// Removing before adding keeps repeated bindViews calls from registering the listener
		// twice.
		recyclerView.removeOnScrollListener(scrollListener);
		recyclerView.addOnScrollListener(scrollListener);
		return super.bindViews(pageView, recyclerView);
	}

	@Override
	protected final void onDataChanged(List<StrategyRecyclerAdapter.StrategyItem> items) {
		super.onDataChanged(items);

		// Both strategies are added after super.onDataChanged has run and are replaced by new
		// objects on every data change.
		leadingAdapter = new PlaceholderItem();
		trailingAdapter = new TrailingItem();
		strategies.add(leadingAdapter);
		strategies.add(trailingAdapter);

	}

	@Override
	protected final void onBindHolder(SimpleRecyclerViewHolder holder, int itemType, Object data, int position) {
		super.onBindHolder(holder, itemType, data, position);

		StrategyRecyclerAdapter.StrategyItem adapter = getStrategyItem(itemType);
		// Only placeholder-strategy rows are ads; data is cast to NativeAd without a check.
		if (leadingAdapter == adapter) {
			final NativeAd ad = (NativeAd)data;

			//广告展示统计
			InfoflowStats.uploadAdShow(getContext(), ad.getAdId(), ad.getAdType());

			final View itemView = holder.getRootView();
			// Posting defers the measurement until layout, so top and height are real. Example:
			// top 900 and height 300 give a centre of 1050; with a container height of 1000 the ad
			// is set not to refresh.
			itemView.post(new Runnable() {
				@Override
				public void run() {
					final int top = itemView.getTop();
					final int height = itemView.getHeight();
					final int rHeight = recyclerView.getHeight();
					final int yCenter = (top + (height >> 1));
					LogUtil.debug(TAG, "bindViewData: 当前绑定到界面上的对象为广告，刷新展示状态:"
							+ " top = " + top
							+ ", height = " + height
							+ "，中位线：" + yCenter
							+ ", 容器高度 = " + rHeight);
					if (!focused) {
						LogUtil.debug(TAG, "bindViewData: 添加广告" + ad + "到界面，此时界面未获取到焦点，设置成不刷新");
						ad.setRefreshEnabled(false);
					} else {
						if (yCenter > 0 && yCenter < rHeight) {
							LogUtil.debug(TAG, "bindViewData: 添加广告" + ad + "到界面，设置成可刷新");
							ad.setRefreshEnabled(true);
						} else {
							LogUtil.debug(TAG, "bindViewData: 添加广告" + ad + "到界面，设置成不刷新");
							ad.setRefreshEnabled(false);
						}
					}
				}
			});
		}
	}

	@Override
	protected final void onDataCleared() {
		super.onDataCleared();
		LogUtil.debug(TAG, "beforeDisplayNewList: 清空广告数据");
		lastAdPosition = -1;
		recycleAds();
	}
	Context context;
	@Override
	protected final void reportVisibleItems() {
		super.reportVisibleItems();
		final AdLoader adLoader = AdLoader.getInstance(getContext());
		// Each visible-item report gives the shared loader a chance to consume for this adapter;
		// the scroll listener does the same when the list goes idle.
		adLoader.consume(this);

        if (ConfigHelper.getInstance(context).getBringStyle() == 3 && bringController == null) {
            bringController = new BringManager(context);
        }

        // At least two items are required because the banner is inserted at index 2.
        final boolean bringAvailable = bringController != null && bringController.shouldShow() && getItemCount() >= 2;
        if (bringAvailable) {
            insertingBring = true;
        }
        if (bringAvailable) {
            // The banner is inserted only while the list is idle; otherwise it waits for a later
            // report.
            if (isIdle()) {
                LogUtil.debug(TAG, "插入带量");
                LogUtil.debug(TAG, "getBringView");
                //资源id
                String bringId = ConfigHelper.getInstance(context).getBringId();
                View convertView = LayoutInflater.from(context).inflate(R.layout.cl_infoflow_bring_insert, null);
                final ImageView bannerView = convertView.findViewById(R.id.cl_infoflow_banner);
                String bringMaterial = ConfigHelper.getInstance(context).getBringMaterial();
                if(bringMaterial!=null) {
                    LogUtil.debug(TAG, "bringMaterial = " + bringMaterial);
                    // The scale config is computed on first use only, after resetting the density
                    // so the dp conversion matches this context.
                    if (imageScaleConfig == null) {
                        DrawUtils.resetDensity(context);
                        int width = DrawUtils.dip2px(360);
                        int height =  DrawUtils.dip2px(291);
                        imageScaleConfig = new AsyncImageLoader.ImageScaleConfig(width, height, true);
                    }
                    AsyncImageManager.getInstance(context).loadImage(null, bringMaterial, imageScaleConfig, null, new AsyncImageLoader.SimpleImageLoadResultCallBack(){
                        @Override
                        public void imageLoadSuccess(String url, Bitmap bitmap, String extra) {
                            bannerView.setImageBitmap(bitmap);
                        }
                    });
                }

                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bringController.onBannerClicked();
                        BannerRecordManager.getInstance(context).setCloseCount(0);
                        InfoflowStats.uploadBannerClick(context, bringId, 3);
                        clicked = true;
                    }
                });
                insertingBring = false;
                BannerRecordManager.getInstance(context).setLastShowTime(System.currentTimeMillis());
                InfoflowStats.uploadBannerShow(context, bringId, 3);
                bringShown = true;
                int count = BannerRecordManager.getInstance(context).getCloseCount();
                // A close count of two or more is reset to 0 whenever the banner is shown again.
                if (count >= 2) {
                    BannerRecordManager.getInstance(context).setCloseCount(0);
                }
                // The loop walks from the largest key down so that moving key k to k+1 never lands
                // on an entry that has not been moved yet, and it stops at the first key below 2.
                // Example: ads at 1, 3 and 6 become 1, 4 and 7.
                for (int i = adsByPosition.size() - 1; i >= 0 && adsByPosition.keyAt(i) >= 2; i--) {
                    NativeAd ad = adsByPosition.valueAt(i);
                    adsByPosition.put(adsByPosition.keyAt(i) + 1, ad);
                    adsByPosition.removeAt(i);
                }
                // lastAdPosition is shifted by the same rule so the spacing check in onAdLoaded
                // stays aligned with the list.
                if (lastAdPosition >= 2) {
                    lastAdPosition++;
                }
                InfoFlowAdAdapter.this.insertItem(2, convertView);
            }
        }
	}

	@Override
	public final void onRefreshComplete() {
		super.onRefreshComplete();
		LogUtil.debug(TAG, "destroy: 销毁广告数据");
		recycleAds();

		AdLoader adLoader = AdLoader.getInstance(getContext());
		adLoader.unregister(this);
		AdLoader.getInstance(getContext());
		AdLoader.release();

        // Only the first matching reason is uploaded: "5" ads disabled, "1" still loading, "2" no
        // ad loaded, "3" loaded but never inserted.
        if (!ConfigHelper.getInstance(getContext()).isAdEnabled()) {
            InfoflowStats.uploadAdSkip(getContext(), "5");
        } else if (isLoading()) {
            InfoflowStats.uploadAdSkip(getContext(), "1");
        } else if (!adLoaded) {
            InfoflowStats.uploadAdSkip(getContext(), "2");
        } else if (!adInserted) {
            InfoflowStats.uploadAdSkip(getContext(), "3");

        }
        // Clicking the banner resets the count to 0 in the click handler, so only unclicked
        // showings accumulate here.
        if (bringShown && !clicked) {
            int count = BannerRecordManager.getInstance(context).getCloseCount();
            count++;
            BannerRecordManager.getInstance(context).setCloseCount(count);
        }
	}

	@Override
	public final boolean onAdLoaded(NativeAd ad) {
		adLoaded = true;
		// Ads are placed only while the list is idle. The method returns false when the ad is not
		// placed, and true when the ad was either placed or released.
		if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
			LogUtil.debug(TAG, "onAdLoaded: 广告加载完成但是此时列表未处于稳定状态，等待下次展示机会");
            InfoflowStats.uploadAdSkip(getContext(), "4");
			return false;
		} else {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (!(layoutManager instanceof LinearLayoutManager)) {
				LogUtil.debug(TAG, "onAdLoaded: 当前列表的 LayoutManager 不是线性列表或者为 null，等待下次展示机会");
				return false;
			}

			LinearLayoutManager llm = (LinearLayoutManager)layoutManager;

			//当前第一个完全暴露的条目
			int firstVisibleItem = llm.findFirstCompletelyVisibleItemPosition();
			if (firstVisibleItem == -1) {
				LogUtil.debug(TAG, "onAdLoaded: 当前列表不存在完全可见的 item，等待下次展示机会");
				return false;
			}

			//检测与上一个广告的位置间隔
			if (lastAdPosition >= 0 && firstVisibleItem - lastAdPosition <= 3) {
				LogUtil.debug(TAG, "insertAd: 上一个广告位置=" + lastAdPosition + "，而当前第一个完全展示的索引 = " + firstVisibleItem + "，间隔未超过 4 个，等待下次展示机会");
				return false;
			}

			if (!(ad instanceof NativeAd)) {
				LogUtil.debug(TAG, "onAdLoaded: 当前广告类型异常，直接消耗");
				ad.release();
				return true;
			}

			if (!ad.prepareView(AdFormat.LAYOUT)) {
				LogUtil.debug(TAG, "insertAd: 当前广告无法实例化成视图布局，直接消耗掉此条广告");
				ad.release();
				return true;
			}


			//插入广告
			int index = firstVisibleItem + 1;
			int size = getItemCount();
			int separatorIndex = size - 1;
			if (separatorIndex > 0 && index < separatorIndex) {
				//广告插入至当前第一个完全展示的下一条位置
				insertItem(index, ad);
				LogUtil.debug(TAG, "onAdLoaded: 广告植入位置：" + index);
			} else {
				//广告插入到底部
				addItems(ad);
				index = size;
				LogUtil.debug(TAG, "onAdLoaded: 广告插入到末尾: " + index);
			}

			//缓存当前广告位置
			lastAdPosition = index;

			// The stored position is what updateAdVisibility looks up and what the banner
			// insertion shifts.
			adsByPosition.put(index, ad);
			adInserted = true;

			//继续加载
			AdLoader.getInstance(getContext()).loadNext();

			return true;
		}
	}

	private void recycleAds() {
		// Every stored ad is released before the map is cleared, so entries from the previous list
		// are not reused.
		for (int i = 0, size = adsByPosition.size(); i < size; i++) {
			NativeAd ad = adsByPosition.valueAt(i);
			if (ad != null) {
				ad.release();
			}
		}
		adsByPosition.clear();
	}

	@Override
	public final void onAdClicked(NativeAd ad) {
		InfoflowStats.uploadAdClick(getContext(), ad.getAdId(), ad.getAdType());
	}

	@Override
	public final void onLoadStateChanged(boolean focused) {
		super.onLoadStateChanged(focused);
		LogUtil.debug(TAG, "onFocusChanged: " + focused + getConfig());
		this.focused = focused;
		// Losing focus turns off refresh for every tracked ad; regaining focus recomputes refresh
		// from the current layout.
		if (!focused) {
			LogUtil.debug(TAG, "onFocusChanged: 当前界面失去焦点，设定广告不刷新");
			for (int i = 0, size = adsByPosition.size(); i < size; i++) {
				NativeAd ad = adsByPosition.valueAt(i);
				if (ad != null) {
					ad.setRefreshEnabled(false);
				}
			}
		} else {
			LogUtil.debug(TAG, "onFocusChanged: 获取界面焦点，按照广告位置设置刷新装填");
			scrollListener.updateAdVisibility();
		}
	}

	private final class ScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			switch (newState) {
			case RecyclerView.SCROLL_STATE_IDLE:
				// When scrolling becomes idle, the loader gets another chance to deliver a pending
				// ad.
				AdLoader.getInstance(getContext()).consume(InfoFlowAdAdapter.this);
				break;
			default:
				break;
			}
		}

		@Override
		public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Visibility is recomputed only while the list is moving; the idle case is handled by
			// consume.
			if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
				updateAdVisibility();
			}
		}

		private void updateAdVisibility() {
			if (!focused) {
				return;
			}
			// The cast assumes a LinearLayoutManager, the same layout that onAdLoaded requires
			// before inserting.
			LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
			int firstPosition = lm.findFirstVisibleItemPosition();
			int lastPosition = lm.findLastVisibleItemPosition();
			// Also returns when only one item is visible, because first then equals last.
			if (firstPosition == -1 || lastPosition == -1
					|| firstPosition >= lastPosition) {
				return;
			}
			for (int i = 0, size = adsByPosition.size(); i < size; i++) {
				int position = adsByPosition.keyAt(i);
				final NativeAd ad = adsByPosition.valueAt(i);
				//只监控当前展示的广告条目
				if (firstPosition <= position && position <= lastPosition) {
					View adItem = lm.findViewByPosition(position);
					SimpleRecyclerViewHolder holder = null;
					if (adItem != null) {
						// The row's view tag holds its holder, and the holder's own tag must be
						// this exact ad; a row rebound to other data is skipped this round.
						holder = (SimpleRecyclerViewHolder)adItem.getTag();
					}
					//在holder里面获取数据跟标准绑定的数据不一致
					if (holder == null || holder.getTag() != ad) {
						//并没有绑定成功，本轮无法判断展示状态
						continue;
					}
					final int top = adItem.getTop();
					final int bottom = adItem.getBottom();
					final int height = bottom - top;
					final int yCenter = (top + (height >> 1));
					final int rHeight = recyclerView.getHeight();
					// An ad refreshes only while its vertical centre lies strictly inside the
					// RecyclerView.
					if (yCenter > 0 && yCenter < rHeight) {
						ad.setRefreshEnabled(true);
					} else {
						ad.setRefreshEnabled(false);
					}
				} else {
					// Ads outside the visible range are always set not to refresh.
					ad.setRefreshEnabled(false);
				}
			}
		}
	}

}
