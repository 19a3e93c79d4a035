/*
 * Decides once per screen whether an interstitial ad may be loaded and shown, and shows it, or a
 * custom "bring" dialog, when the user presses back. onCreate computes a cached status code
 * through canShowInterstitialAd and starts loading the ad when the code is 1. On back,
 * onBackPressed first tries the bring dialog, then performShowInterstitial, and falls back to the
 * superclass only when neither took over. The shown ad is kept in mAdRequester and released by
 * clearAd on click, on close, or in onDestroy when nothing was shown. Timing state shared across
 * screens lives in ConfigHelper (last load time) and BannerRecordManager (close count, last show
 * time).
 */
package com.cs.bd.infoflow.sdk.core.view.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.imagemanager.AsyncImageLoader;
import com.cs.bd.commerce.util.imagemanager.AsyncImageManager;
import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.AdBase;
import com.cs.bd.infoflow.sdk.core.ad.AdManager;
import com.cs.bd.infoflow.sdk.core.ad.InterstitialAd;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtil;
import com.cs.bd.infoflow.sdk.core.util.Function;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.util.SystemButtonReceiver;
import com.cs.bd.infoflow.sdk.core.view.bring.BannerRecordManager;
import com.cs.bd.infoflow.sdk.core.view.bring.BringManager;
import com.cs.bd.infoflow.sdk.core.view.news.NewsDetailActivity;
import com.cs.bd.infoflow.sdk.core.view.news.NewsManager;
import com.cs.bd.infoflow.sdk.core.view.video.VideoDetailActivity;

import java.util.concurrent.TimeUnit;

public abstract class BaseInterstitialActivity extends BaseInfoflowActivity {

	public static final String TAG = "BaseInterstitialActivity";

	/**
	 * Ad whose listener is attached inside the showAd callback; clearAd releases it and sets it
	 * back to null.
	 */
	InterstitialAd mAdRequester;

	/**
	 * True once this screen has shown an interstitial. It blocks a second show and tells onDestroy
	 * to leave releasing the ad to the ad's own click and close events.
	 */
	boolean mOnceShow;

	/**
	 * Cached status from checkCanShowInterstitialAd, null until first asked, so onCreate and a
	 * later back press see the same value.
	 */
	private Integer canShowInterstitial;

	private BringManager mBringManager;
	// 是否需要展示自定义插屏弹窗
	private boolean mIsShowBring;

	// 用以控制，用户多次后退，只统计一次的问题
	private boolean mOnceStatisticFailed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Codes: 1 allowed, 2 interval not yet elapsed, 3 reported as blocked by a reopen dialog
		// (only a subclass can return it), 0 disabled; code 0 uploads nothing.
		int infoResult = canShowInterstitialAd();
		if(infoResult == 1) {
			LogUtil.d(TAG, "onCreate: 可以展示，调用加载插屏");
			AdManager.getInstance(getResApplicationContext()).loadAd();
		} else if(infoResult == 2) {
			LogUtil.d(TAG, "onCreate: 时间间隔不满足，无法加载插屏");
			InfoflowStats.uploadShowState(getResContext(), 2);
		} else if (infoResult == 3) {
			LogUtil.d(TAG, "onCreate: 需要打重开启对话框，无法加载插屏");
			InfoflowStats.uploadShowState(getResContext(), 1);
		}
	}

	private SystemButtonReceiver mSystemButtonReceiver;

	@Override
	public void onResume() {
		super.onResume();
		if(mSystemButtonReceiver == null) {
			// Created once and reused. It is registered on every resume and unregistered in
			// onPause, so the registrations stay paired.
			mSystemButtonReceiver = new SystemButtonReceiver() {
				@Override
				protected final void onButtonPressed(Context context, int whichButton) {
					super.onButtonPressed(context, whichButton);
					// Video screens report with true and news screens with false; other subclasses
					// report nothing.
					if(BaseInterstitialActivity.this instanceof VideoDetailActivity) {
						InfoflowStats.uploadSystemButtonClick(getResContext(), AdManager.getInstance(getResApplicationContext()).getAdId(), true);
					} else if(BaseInterstitialActivity.this instanceof NewsDetailActivity) {
						InfoflowStats.uploadSystemButtonClick(getResContext(), AdManager.getInstance(getResApplicationContext()).getAdId(), false);
					}
				}
			};
		}
		mSystemButtonReceiver.register(getResContext());
		AdManager.getInstance(getResApplicationContext()).onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mSystemButtonReceiver != null) {
			mSystemButtonReceiver.unregister(getResContext());
		}
	}

	protected int canShowInterstitialAd() {
		if(canShowInterstitial == null) {
			canShowInterstitial = checkCanShowInterstitialAd();
		}
		return canShowInterstitial;
	}

	/**
	 * Returns 0 when interstitials are disabled or the AB flag forbids them, and 2 while the gap
	 * since the last load is within the configured interval. Otherwise it defers to
	 * subCheckCanShowInterstitialAd. Example: a 30-minute interval is 1,800,000 ms; a last load 20
	 * minutes ago gives 1,200,000 <= 1,800,000, so the result is 2.
	 */
	protected int checkCanShowInterstitialAd() {
		int result = 0;
		if(!ConfigHelper.getInstance(getResContext()).isInterstitialEnabled()) {
			result = 0;
		} else if (!ConfigHelper.getInstance(getResContext()).isAbAllowed()) {
			LogUtil.d(TAG, "canShowInterstitialAd: 当前ab禁止加载插屏广告，无法加载");
			result = 0;
		} else {
			// 获取当前时间戳
			long nowMills = System.currentTimeMillis();
			// 获取上次加载的时间戳
			long lastLoadTime = ConfigHelper.getInstance(getResContext()).getLastLoadTime();
			// 获取配置的两个插屏广告加载之间的时间间隔
			int intervalMinutes = ConfigHelper.getInstance(getResContext()).getIntervalMinutes();
			long interval = TimeUnit.MINUTES.toMillis(intervalMinutes);
			// 判断当前用了多久
			long nowInterval = Math.abs(nowMills - lastLoadTime);
			LogUtil.d(TAG, "canShowInterstitialAd: 距离上次加载的时间差为：", nowInterval, " 配置间隔时长为：", intervalMinutes, "分钟");
			// A gap exactly equal to the interval still blocks.
			if(nowInterval <= interval) {
				LogUtil.d(TAG, "canShowInterstitialAd: 时间差未到达指定间隔时长，无法加载插屏广告");
				result = 2;
			} else {
				result = subCheckCanShowInterstitialAd();
			}
		}
		return result;
	}

	/**
	 * Hook for subclasses to add conditions after the interval check passes; the default allows.
	 */
	protected int subCheckCanShowInterstitialAd() {
		return 1;
	}

	/**
	 * @return 当插屏广告展示成功，返回true，当广告展示失败，返回false
	 */
	protected boolean performShowInterstitial() {
		int infoResult = canShowInterstitialAd();
		if(infoResult != 1) {
			LogUtil.d(TAG, "performShowInterstitial: 当前处于不可展示插屏广告的状态");
			return false;
		}

		if(mOnceShow) {
			LogUtil.d(TAG, "performShowInterstitial: 已经展示过一次插屏，返回 false");
			return false;
		}

		// Readiness is read before showAd so that a failed show can be reported as 5 (ad ready) or
		// 3 (not ready).
		final boolean isAdReady = AdManager.getInstance(getResApplicationContext()).isAdReady();
		// 用于标记是否成功展示
		final boolean[] isShown = new boolean[] {false};

		AdManager.getInstance(getResApplicationContext()).showAd(new Function() {
			@Override
			public final Object call(Object o) {
				InterstitialAd interstitialAd = (InterstitialAd) o;
				mAdRequester = (InterstitialAd) interstitialAd.addListener(new AdBase.Listener() {

					@Override
					public final void onAdClicked(AdBase adBase) {
						super.onAdClicked(adBase);
						LogUtil.d(TAG, "onAdClicked: 广告点击，延迟并关闭本界面");
						InfoflowStats.uploadAdClick(getResApplicationContext());
						// The ad is closed after a 200 ms delay on the main thread, then released
						// through clearAd.
						CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
							@Override
							public final void run() {
								InterstitialAd requester = mAdRequester;
								if(requester != null) {
									requester.close();
								}
								clearAd();
							}
						}, 200L);
					}

					@Override
					public final void onAdClosed(AdBase adBase) {
						super.onAdClosed(adBase);
						LogUtil.d(TAG, "onAdClosed: 广告关闭，销毁广告");
						clearAd();
					}

					@Override
					public final void onAdShown(AdBase adBase) {
						super.onAdShown(adBase);
						LogUtil.d(TAG, "onAdShown: 广告展示");
						adBase.recordShow();
					}
				});
				LogUtil.d(TAG, "performShowInterstitial: 调用展示插屏逻辑");
				mAdRequester.show();
				// Set before finish so that onDestroy skips clearAd and keeps the ad alive until
				// its click or close event.
				mOnceShow = true;
				InfoflowStats.uploadShow(getResContext());

				LogUtil.d(TAG, "performShowInterstitial: 保存展示插屏时间戳");
				// The show time is stored as the last load time, which the next
				// checkCanShowInterstitialAd measures its interval from.
				ConfigHelper.getInstance(getResContext()).setLastLoadTime(System.currentTimeMillis());

				// 展示之后，立即调用销毁自己的界面
				LogUtil.d(TAG, "performShowInterstitial: 展示广告后立即调用销毁自己界面");
				finish();
				isShown[0] = true;
				return true;
			}
		});
		if(!isShown[0]) {
			if (isAdReady) {
				InfoflowStats.uploadShowState(getResContext(), 5);
			} else {
				InfoflowStats.uploadShowState(getResContext(), 3);
			}
		}
		return isShown[0];
	}

	@Override
	public boolean onBackPressed() {
		// The bring dialog takes precedence and consumes the back press; the screen finishes when
		// one of the dialog's views is clicked, because onBack is true.
		if(isShowBring()) {
			showBringInterstitialDialog(true);
			return true;
		}
		boolean isShow = performShowInterstitial();
		if(!isShow) {
			isShow = super.onBackPressed();
		}
		return isShow;
	}

	/**
	 * A BringManager is created only when the bring style is 2. Once created it is kept, so later
	 * calls still consult it even if the style changes.
	 */
	protected boolean isShowBring() {
		boolean result = false;
		if(ConfigHelper.getInstance(getActivity()).getBringStyle() == 2) {
			if(mBringManager == null) {
				mBringManager = new BringManager(getActivity());
			}
		}
		if(mBringManager != null && mBringManager.shouldShow()) {
			mIsShowBring = true;
			result = true;
		}
		return result;
	}

	protected void showBringInterstitialDialog(final boolean onBack) {
		LogUtil.d(TAG, "showBringInterstitialDialog");
		final String bringId = ConfigHelper.getInstance(getActivity()).getBringId();
		// Translucent dialog that may appear over the lock screen.
		mBringInterstitialDialog = new Dialog(ActivityUtil.getThemedContext(getActivity()), android.R.style.Theme_Translucent_NoTitleBar);
		Window window = mBringInterstitialDialog.getWindow();
		if (window != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		View view = getLayoutInflater().inflate(R.layout.cl_infoflow_bring_intertitial, null, false);
		final ImageView bgView = (ImageView) view.findViewById(R.id.cl_infoflow_banner);
		final ImageView closeView = (ImageView) view.findViewById(R.id.cl_infoflow_close);
		final String bringMaterial = ConfigHelper.getInstance(getActivity()).getBringMaterial();
		if(bringMaterial != null) {
			LogUtil.d(TAG, "bringMaterial = " + bringMaterial);

			// The scale config is static, built on the first dialog at 330 x 415 dp, and shared by
			// later instances.
			if(sScaleConfig == null) {
				DrawUtils.resetDensity(getActivity());
				int width = DrawUtils.dip2px(330.0F);
				int height = DrawUtils.dip2px(415.0F);
				sScaleConfig = new AsyncImageLoader.ImageScaleConfig(width, height, true);
			}
			// The banner is loaded asynchronously and its bitmap is set only on success.
			AsyncImageManager
					.getInstance(getActivity())
					.loadImage(null, bringMaterial, sScaleConfig, null, new AsyncImageLoader.SimpleImageLoadResultCallBack() {
						@Override
						public final void imageLoadSuccess(String url, Bitmap resultBitmap, String extra) {
							bgView.setImageBitmap(resultBitmap);
						}
					});
		}
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Closing raises the stored close count by one; clicking the banner resets it to 0
				// and tells BringManager about the click.
				if(v == closeView) {
					// 如果点击的是关闭按钮，保存关闭状态
					int count = BannerRecordManager.getInstance(getActivity()).getCloseCount();
					BannerRecordManager.getInstance(getActivity()).setCloseCount(count + 1);
					InfoflowStats.uploadBannerClose(getActivity(), bringId, 2);
				} else {
					// 保存打重的状态，表示已经点击过按钮
					mBringManager.onBannerClicked();
					BannerRecordManager.getInstance(getActivity()).setCloseCount(0);
					InfoflowStats.uploadBannerClick(getActivity(), bringId, 2);
				}
				mBringInterstitialDialog.dismiss();
				// Opened from back, the dialog finishes the screen; otherwise it asks NewsManager
				// to refresh.
				if(onBack) {
					finish();
				} else {
					NewsManager.getInstance().refresh();
				}
			}
		};
		bgView.setOnClickListener(listener);
		closeView.setOnClickListener(listener);
		mBringInterstitialDialog.setContentView(view);
		// Not cancelable, so only the banner or the close view dismisses it.
		mBringInterstitialDialog.setCancelable(false);
		mBringInterstitialDialog.setCanceledOnTouchOutside(false);
		mBringInterstitialDialog.show();
		mIsShowBring = false;
		BannerRecordManager.getInstance(getActivity()).setLastShowTime(System.currentTimeMillis());
		// Runs after the show is recorded. A count of 2 or more, e.g. two earlier closes, is reset
		// to 0, so counting starts over.
		if(BannerRecordManager.getInstance(getActivity()).getCloseCount() >= 2) {
			BannerRecordManager.getInstance(getActivity()).setCloseCount(0);
		}
		InfoflowStats.uploadBannerShow(getActivity(), bringId, 2);
		InfoflowStats.uploadShowState(getResContext(), 4);
	}

	private Dialog mBringInterstitialDialog;

	private static AsyncImageLoader.ImageScaleConfig sScaleConfig;

	/**
	 * Uploads show state 1 at most once per instance, however many times back is blocked.
	 */
	protected void onSubBlockBackPressed() {
		if(!mOnceStatisticFailed) {
			InfoflowStats.uploadShowState(getResContext(), 1);
			mOnceStatisticFailed = true;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(!mOnceShow) {
			LogUtil.d(TAG, "onDestroy: 界面销毁");
			clearAd();
		} else {
			LogUtil.d(TAG, "onDestroy: 当前广告已展示，等待后续事件触发销毁");
		}
	}

	/**
	 * Works on a local copy and nulls the field afterwards, so repeated calls release the ad at
	 * most once.
	 */
	final void clearAd() {
		InterstitialAd requester = mAdRequester;
		if(requester != null) {
			LogUtil.d(TAG, "clearAd: 销毁广告");
			requester.release();
		}
		mAdRequester = null;
	}
}
