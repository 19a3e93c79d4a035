/*
 * Shows one info-flow feed page. create() inflates the layout, onFinishInflate looks up the update
 * tip and the nested recycler layout, and setup then picks an adapter (the ad-capable one when the
 * config has ads), wires it into the RecyclerView and registers this view for refresh and
 * load-more callbacks. Refresh and load-more both go through the adapter with a callback that
 * turns the outcome into a reason code, shows a toast, returns the layout to idle and uploads
 * stats. Focus changes drive the first load from cache or network, active-page tracking and the
 * bring-back banner. On scroll idle the view reports visible items and shows the banner again.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.imagemanager.AsyncImageLoader;
import com.cs.bd.commerce.util.imagemanager.AsyncImageManager;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.view.InfoFlowAdAdapter;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.helper.ActivePageHelper;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.statistics.event.EventReporter;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.util.ResultCallback;
import com.cs.bd.infoflow.sdk.core.util.ToastUtil;
import com.cs.bd.infoflow.sdk.core.view.bring.BannerRecordManager;
import com.cs.bd.infoflow.sdk.core.view.bring.BringManager;
import com.cs.bd.infoflow.sdk.core.widget.NestedRecyclerLayout;
import com.cs.bd.infoflow.sdk.core.widget.PageListener;
import com.cs.bd.infoflow.sdk.core.widget.adapter.InfoFlowAdapter;

public class InfoFlowPageView extends FrameLayout implements PageListener, NestedRecyclerLayout.OnLoadMoreListener {

	private String tag = "InfoFlowPageView";
	private Context context;
	/**
	 * Static, so it is shared by all instances; 0 means the dimension has not been read yet, and
	 * getTipHeight fills it on first use.
	 */
	private static int tipHeight = 0;

	/**
	 * startPos and endPos are overwritten by the scroll listener and by reportVisibleItems; either
	 * can be RecyclerView.NO_POSITION when nothing is laid out.
	 */
	private int endPos;
	private int startPos;
	private TextView updateTip;

	NestedRecyclerLayout nestedRecyclerLayout;
	InfoFlowConfig infoPage;

	private InfoFlowAdapter adapter;

	/**
	 * Becomes true on the first onPageFocusChanged(true) and never resets, so the cache-or-network
	 * first load runs once per view.
	 */
	private boolean shownOnce;
	private View retryView;
	private View refreshingView;

	private BringManager bringBannerHelper;
	/**
	 * Computed once from BringManager.shouldShow() when the helper is created, and cleared after
	 * the banner is clicked or closed or found already handled.
	 */
	private boolean bringBannerEnabled;
	private View bringBanner;


	/**
	 * setup must run after inflation because it uses nestedRecyclerLayout, which onFinishInflate
	 * assigns; a view built through the constructors alone has no adapter.
	 */
	public static InfoFlowPageView create(InfoFlowConfig config, Context context) {
		InfoFlowPageView view = (InfoFlowPageView) LayoutInflater.from(context).inflate(R.layout.cl_infoflow_page, null, false);
		view.setup(config);
		return view;
	}

	public InfoFlowPageView(@NonNull Context context) {
		this(context, null);
	}


	public InfoFlowPageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InfoFlowPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public int getTipHeight() {
		if (tipHeight == 0) {
			tipHeight = getResources().getDimensionPixelSize(R.dimen.cl_infoflow_updated_news_count_tip_h);
		}
		return tipHeight;
	}

	@Override
	public final void onLoadMore(int newCount, boolean show) {
		if (show) {
			String formatString = getResources().getString(R.string.cl_infoflow_news_updated_format, newCount);
			updateTip.setVisibility(VISIBLE);
			updateTip.setText(formatString);
		} else {
			updateTip.setVisibility(INVISIBLE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateTip = (TextView) findViewById(R.id.cl_infoflow_updateTip);
		nestedRecyclerLayout = (NestedRecyclerLayout) findViewById(R.id.cl_infoflow_nestedRecyclerLayout);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Ends the adapter's refresh state and clears the shared handled flag, so the banner can be
	 * offered again on a later show.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adapter != null) {
			adapter.onRefreshComplete();
		}

		BannerRecordManager.getInstance(context).setHandled(false);
	}

	/**
	 * Built once and kept static, so every banner image is loaded at 360x58 dp scaled by the
	 * density read on first use.
	 */
	private static AsyncImageLoader.ImageScaleConfig bannerScaleConfig;
	//显示带回banner
	private void showBringBanner() {
		LogUtil.d("InfoFlowPageView", "showBringBanner");
		if (bringBanner != null) {
			bringBanner.setVisibility(VISIBLE);
		} else {
			final String sourceId = ConfigHelper.getInstance(context).getBringId();
			//创建带回banner
			bringBanner = LayoutInflater.from(context).inflate(R.layout.cl_infoflow_bring_banner, null);
			RelativeLayout bannerView = (RelativeLayout) bringBanner.findViewById(R.id.cl_infoflow_banner_view);
			final ImageView bannerImage = (ImageView) bringBanner.findViewById(R.id.cl_infoflow_banner);
			final ImageView closeButton = (ImageView) bringBanner.findViewById(R.id.cl_infoflow_close);
			String material = ConfigHelper.getInstance(context).getBringMaterial();
			if (material != null) {
				LogUtil.d("InfoFlowPageView", "bringMaterial = " + material);
				if (bannerScaleConfig == null) {
					// Resets the density before dip2px so the conversion uses this context's
					// display metrics.
					DrawUtils.resetDensity(context);
					int width = DrawUtils.dip2px(360);
					int height = DrawUtils.dip2px(58);
					bannerScaleConfig = new AsyncImageLoader.ImageScaleConfig(width, height, true);
				}
				AsyncImageManager.getInstance(context).loadImage(null, material, bannerScaleConfig, null, new AsyncImageLoader.SimpleImageLoadResultCallBack() {
					@Override
					public void imageLoadSuccess(String url, Bitmap bitmap, String extra) {
						bannerImage.setImageBitmap(bitmap);
					}
				});
			}

			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A close increments the close count, while a banner tap delegates to
					// BringManager and resets the count to 0. Both paths record the time, mark the
					// banner handled, disable it and drop the reference, so a later
					// showBringBanner builds a new one.
					if (v == closeButton) {
						//关闭带回banner
						int closedCount = BannerRecordManager.getInstance(context).getCloseCount();
						BannerRecordManager.getInstance(context).setCloseCount(closedCount + 1);
						InfoflowStats.uploadBannerClose(context, sourceId, 1);
					} else {
						bringBannerHelper.onBannerClicked();
						BannerRecordManager.getInstance(context).setCloseCount(0);
						InfoflowStats.uploadBannerClick(context, sourceId, 1);
					}
					BannerRecordManager.getInstance(context).setLastShowTime(System.currentTimeMillis());
					BannerRecordManager.getInstance(context).setHandled(true);
					bringBannerEnabled = false;
					bringBanner.setVisibility(GONE);
					bringBanner = null;
				}
			};

			closeButton.setOnClickListener(clickListener);
			bannerView.setOnClickListener(clickListener);

			addView(bringBanner);

			// Once two or more closes are recorded, the count goes back to 0 each time a banner is
			// built.
			if (BannerRecordManager.getInstance(context).getCloseCount() >= 2) {
				BannerRecordManager.getInstance(context).setCloseCount(0);
			}
			InfoflowStats.uploadBannerShow(context, sourceId, 1);
		}

	}

	public InfoFlowConfig getInfoPage() {
		return infoPage;
	}

	public InfoFlowAdapter getAdapter() {
		return adapter;
	}

	private void setup(InfoFlowConfig config) {
		infoPage = config;
		tag = "InfoFlowPageView/" + config;
		RecyclerView recyclerView = nestedRecyclerLayout.getRecyclerView();
		// The adapter reports a top-loading trigger through this callback, which runs the
		// no-argument onLoadMore.
		ResultCallback loadingInTopListener = new ResultCallback() {
			@Override
			public void onResult(Object data) {
				InfoFlowPageView.this.onLoadMore();
			}
		};
		if (infoPage.hasAd()) {
			adapter = new InfoFlowAdAdapter(getContext(), config, loadingInTopListener);
		} else {
			adapter = new InfoFlowAdapter(getContext(), config, loadingInTopListener);
		}
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Only the idle state reports items and shows the banner; any other scroll state
				// hides an existing, enabled banner.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					LinearLayoutManager llManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					startPos = llManager.findFirstVisibleItemPosition();
					endPos = llManager.findLastVisibleItemPosition();

					LogUtil.d("InfoFlowPageView", "startPos =  " + startPos + ", endPos = " + endPos);

					// Prevents the loop from starting at -1 when nothing is laid out.
					if(startPos == RecyclerView.NO_POSITION|| endPos == RecyclerView.NO_POSITION){
						return;
					}

					for (int index = startPos; index <= endPos; index++) {
						Object data = adapter.getItem(index);
						if (data instanceof InfoBean) {
							// report the visible item
							EventReporter.report(((InfoBean) data).getId(),
									ConfigHelper.getInstance(getContext()).getCid(), getInfoPage().getLoader().getId(), 1, 1);
						}
					}

					//用来展示banner
					if (bringBanner != null && bringBannerEnabled) {
						// bringBanner is non-null here, so showBringBanner only makes it visible
						// again and uploads no new show event.
						showBringBanner();
					}

				} else {
					//隐藏banner
					if (bringBanner != null && bringBannerEnabled) {
						bringBanner.setVisibility(GONE);
					}
				}
			}
		});
		// Lets the adapter hold this page and the RecyclerView, which it needs before any refresh
		// or load starts.
		adapter.bindViews(this, recyclerView);
		nestedRecyclerLayout.setRefreshListener(this);
		nestedRecyclerLayout.setLoadMoreListener(this);
	}

	/**
	 *  Reports the currently visible news items.
	 */
	public final void reportVisibleItems(){

		// Same reporting as the scroll-idle path, run on demand; each visible InfoBean produces
		// one report with the current cid and loader id.
		LinearLayoutManager llManager = (LinearLayoutManager) nestedRecyclerLayout.getRecyclerView().getLayoutManager();
		startPos = llManager.findFirstVisibleItemPosition();
		endPos = llManager.findLastVisibleItemPosition();

		LogUtil.d("requestWhenPageChanged", "startPos =  " + startPos + ", endPos = " + endPos);

		if(startPos == RecyclerView.NO_POSITION|| endPos == RecyclerView.NO_POSITION){
			return;
		}

		for (int index = startPos; index <= endPos; index++) {
			Object data = adapter.getItem(index);
			if (data instanceof InfoBean) {
				EventReporter.report(((InfoBean) data).getId(),
						ConfigHelper.getInstance(getContext()).getCid(), getInfoPage().getLoader().getId(), 1, 1);
			}
		}


	}

	/**
	 * To back position of zero index and re-get data
	 */
	public final void scrollToTopAndRefresh() {
		RecyclerView recyclerView = nestedRecyclerLayout.getRecyclerView();
		// Skips the smooth scroll when the list is already at the top, then moves the layout into
		// its drag-refreshing state.
		if (!adapter.isScrolledToTop()) {
			recyclerView.smoothScrollToPosition(0);
		}
		nestedRecyclerLayout.animateToState(NestedRecyclerLayout.ScrollState.DRAG_REFRESHING);
	}

	@Override
	public final void onRefresh(final int triggerMode) {
		// statistic
		InfoflowStats.uploadRefreshRequest(getContext(), infoPage.getSender());

		adapter.refreshAll(new InfoFlowAdapter.OnLoadListener() {
			@Override
			public void onLoadFinished(boolean finalLoadingResult, boolean hasNewData, int deltaNews) {
				// Reason codes: null means success, 0 means the load failed, 1 means no new data,
				// 2 means a negative delta and 3 means a zero delta. For example, a successful
				// load with new data but deltaNews 0 gives reason 3 and loadResult false.
				boolean loadResult = finalLoadingResult && hasNewData && deltaNews > 0;
				Integer reason = null;
				if (!finalLoadingResult) {
					reason = 0;
				} else if (!hasNewData) {
					reason = 1;
				} else if (deltaNews < 0) {
					reason = 2;
				} else if (deltaNews == 0) {
					reason = 3;
				}
				// Reasons 0 and 1 show the network-error toast, reason 3 shows the already-latest
				// toast, and reason 2 or success shows nothing.
				if (reason != null && reason <= 1) {
					ToastUtil.show(getContext(), R.string.cl_infoflow_net_err);
				} else if (reason != null && reason == 3) {
					ToastUtil.show(getContext(), R.string.cl_infoflow_already_the_latest);
				}
				// show update tip
				nestedRecyclerLayout.returnToIdle(deltaNews);
				// statistic
				if (triggerMode != 0) {
					InfoflowStats.uploadRefreshResult(getContext(), loadResult, reason, infoPage.getSender(), triggerMode);
				}
			}
		});
	}

	@Override
	public final void onLoadMore() {
		// statistic
		InfoflowStats.uploadRefreshRequest(getContext(), infoPage.getSender());
		// Fixed at 4, so the triggerMode != 0 check below always passes and every load-more result
		// is uploaded.
		final int triggerMode = 4;
		adapter.loadMore(new InfoFlowAdapter.OnLoadListener() {
			@Override
			public void onLoadFinished(boolean finalLoadingResult, boolean hasNewData, int deltaNews) {
				boolean loadResult = finalLoadingResult && hasNewData && deltaNews > 0;
				Integer reason = null;
				if (!finalLoadingResult) {
					reason = 0;
				} else if (!hasNewData) {
					reason = 1;
				} else if (deltaNews < 0) {
					reason = 2;
				} else if (deltaNews == 0) {
					reason = 3;
				}
				if (reason != null && reason <= 1) {
					ToastUtil.show(getContext(), R.string.cl_infoflow_net_err);
				} else if (reason != null && reason == 3) {
					ToastUtil.show(getContext(), R.string.cl_infoflow_already_the_latest);
				}
				// show update tip
				nestedRecyclerLayout.returnToIdle(deltaNews);
				// statistic
				if (triggerMode != 0) {
					InfoflowStats.uploadRefreshResult(getContext(), loadResult, reason, infoPage.getSender(), triggerMode);
				}
			}
		});
	}


	public final boolean hasShownOnce() {
		return shownOnce;
	}


	/**
	 * On the first show, the refreshing view appears and the adapter tries its cache; when
	 * prepareCache returns false, onRefresh(0) loads from the network. Every call then updates
	 * ActivePageHelper and the adapter's load state.
	 */
	public final void onPageFocusChanged(boolean show) {
		// show|hide
		if (!shownOnce && show) {
			showRefreshingView();
			if (!adapter.prepareCache()) {
				// expired or donot exist
				LogUtil.d(tag, "onPageFocusChanged-> 缓存数据不存在或者已经过期，发起新的请求");
				// remote load
				onRefresh(0);
			} else {
				LogUtil.d(tag, "onPageFocusChanged-> 未过期的数据存在，无需发起新的请求");
			}
		}
		if (show) {
			shownOnce = true;
		}
		if (show) {
			ActivePageHelper.getInstance(getContext()).onPageShown(infoPage);
		} else {
			ActivePageHelper.getInstance(getContext()).onPageHidden(infoPage);
		}
		adapter.onLoadStateChanged(show);

		if (show) {
			//show bring banner
			if(ConfigHelper.getInstance(context).getBringStyle() == 1){
				if (bringBannerHelper == null) {
					bringBannerHelper = new BringManager(context);
					bringBannerEnabled = bringBannerHelper.shouldShow();
				}
			}
			if (bringBannerHelper != null && bringBannerEnabled && !BannerRecordManager.getInstance(context).isHandled()) {
				showBringBanner();
			}
		}

		// When the record already says handled, an existing banner on this page is disabled and
		// hidden.
		if (show && bringBanner != null && bringBannerEnabled && BannerRecordManager.getInstance(context).isHandled()) {
			bringBannerEnabled = false;
			bringBanner.setVisibility(GONE);
		}
	}


	/**
	 * The stub is inflated on the first call only, and later calls reuse the view. The retry
	 * button switches to the refreshing view and refreshes with trigger mode 3.
	 */
	public final void showRetryView() {
		LogUtil.d(tag, "showRetryView: ");
		// retry view
		if (retryView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.cl_infoflow_view_retry_stub);
			retryView = stub.inflate();
			retryView.findViewById(R.id.cl_infoflow_err_retry_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InfoFlowPageView.this.showRefreshingView();
					InfoFlowPageView.this.onRefresh(3);
				}
			});
		}
		// show retryView
		nestedRecyclerLayout.setVisibility(View.INVISIBLE);
		retryView.setVisibility(View.VISIBLE);
		if (refreshingView != null) {
			refreshingView.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Each of the three show methods makes one of the list, the retry view and the refreshing view
	 * visible and hides the other two, skipping stub views not yet inflated.
	 */
	public final void showRefreshingView() {
		LogUtil.d(tag, "showRefreshingView: ");
		// refreshing view
		if (refreshingView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.cl_infoflow_view_refreshing_stub);
			refreshingView = stub.inflate();
		}
		// show refreshingView
		nestedRecyclerLayout.setVisibility(View.INVISIBLE);
		if (retryView != null) {
			retryView.setVisibility(View.INVISIBLE);
		}
		refreshingView.setVisibility(View.VISIBLE);
	}

	public final void showRecyclerView() {
		LogUtil.d(tag, "showRecyclerView: ");
		// show recyclerView
		nestedRecyclerLayout.setVisibility(View.VISIBLE);
		if (retryView != null) {
			retryView.setVisibility(View.INVISIBLE);
		}
		if (refreshingView != null) {
			refreshingView.setVisibility(View.INVISIBLE);
		}
	}
}
