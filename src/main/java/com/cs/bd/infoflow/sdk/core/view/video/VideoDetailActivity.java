/*
 * Shows a vertical list of feed items and auto-plays the first fully visible video row through one
 * shared player taken from VideoPlayerManager, moving that player view into the row's container as
 * the list settles. Scroll-idle events, the first window focus and the player's finish callback
 * all lead to autoPlay, which skips rows that are not videos by moving forward no further than the
 * last visible position. A network receiver pauses playback behind a tip dialog when Wi-Fi is lost
 * and resumes it when Wi-Fi returns, while the adapter's load callbacks switch between the
 * refreshing and retry views. On back press, or once enough rows are bound, a reopen dialog may be
 * offered once per page if the page was opened from the notification bar and the day-based limits
 * allow it.
 */
package com.cs.bd.infoflow.sdk.core.view.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.NetUtil;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.statistics.event.EventReporter;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.noti.NotiSettings;
import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.util.NetworkReceiver;
import com.cs.bd.infoflow.sdk.core.util.FloatWindowUtil;
import com.cs.bd.infoflow.sdk.core.util.TimeUtil;
import com.cs.bd.infoflow.sdk.core.util.TextUtil;
import com.cs.bd.infoflow.sdk.core.view.base.BaseDialog;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInterstitialActivity;
import com.cs.bd.infoflow.sdk.core.view.play.VideoPlayer;
import com.cs.bd.infoflow.sdk.core.view.play.VideoPlayerManager;

/**
 * 视频详情页
 */
public class VideoDetailActivity extends BaseInterstitialActivity
		implements VideoPlayer.AwsStatsSender, VideoPlayer.PlayFinishListener, VideoDetailAdapter.LoadListener {

	private static final String TAG = "VideoDetailActivity";
	/**
	 * Seven seconds in milliseconds (1000 * 7 = 7000); sendAwsMsg sends its extra event only when
	 * the real play time reaches this value.
	 */
	private static final long TIME_SWITCH = 1000L * 7;
	LinearLayoutManager mLinearLayoutManager;
	private static final String BEAN_JSON = "bean_json";
	/**
	 * Carries the ordinal of an InfoFlowConfig constant, which initData maps back through
	 * values().
	 */
	private static final String BEAN_CATEGORY = "bean_category";

	private NetworkReceiver mReceiver;
	private RecyclerView mRecyclerView;
	private InfoBean mInfo;
	private InfoFlowConfig mInfoPage;
	private Dialog mNetWorkTipDialog;

	private Dialog mReopenDlg;

	/**
	 * Filled from the layout manager on scroll idle and on the first window focus, and -1 until
	 * then; mEndPos also limits how far onFinish and continuePlay may move forward.
	 */
	private int mStartPos = -1;
	private int mEndPos = -1;
	private int mFirstCVPos = -1;
	private int mEndCVPos = -1;
	private VideoDetailAdapter mAdapter;
	private View mRefreshingView;
	private View mRetryView;
	/**
	 * Set on the first call of prepareReopenInfoDlg, so the reopen dialog is tried at most once
	 * for each activity instance.
	 */
	private boolean mOnceTried;

	/**
	 * The config travels as its ordinal and the item as a JSON string; initData reverses both and
	 * finishes the activity if either one does not resolve.
	 */
	public static void startActivity(Context context, InfoFlowConfig infoPage, String beanJson, int openFrom) {
		Intent intent = newIntent(context, VideoDetailActivity.class);
		intent.putExtra(BEAN_JSON, beanJson);
		intent.putExtra(BEAN_CATEGORY, infoPage.ordinal());
		intent.putExtra("open_from", openFrom);
		startActivity(context, intent);
	}

	@Override
	public void onAttach(@NonNull Activity activity, @NonNull Context resContext) {
		super.onAttach(activity, resContext);
		InfoflowStats.uploadDetailAttach(getResContext(), true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cl_infoflow_second_video);
		// initWidget must run before initData, because initData attaches the adapter and scroll
		// listener to the RecyclerView that initWidget finds.
		initWidget();
		initData();
		registerBroadcast();
		LogUtil.d(TAG, "onCreate: 视频详情页面启动，是否来自通知栏：", isFromNoti());
	}

	/**
	 * Registered against the activity and unregistered in onDestroy; each broadcast is sorted into
	 * Wi-Fi, other network, or no network.
	 */
	private void registerBroadcast() {
		mReceiver = new NetworkReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				if (NetUtil.isWifiEnable(context)) {//onWifi
					LogUtil.d(TAG, "onWifi");
					// Resumes only if the user did not pause by hand and the mobile-data tip is
					// still open. In play state 2 the player resumes; in any other state the
					// adapter refreshes its video rows.
					if (!VideoPlayerManager.getInstance().getPlayer().getManualPause() && isNetWorkDlgShowing()) {
						closeNetWorkDialog();
						if (VideoPlayerManager.getInstance().getPlayer().getPlayState() == 2) {
							VideoPlayerManager.getInstance().getPlayer().play();
						} else {
							mAdapter.refreshVideos();
						}
						InfoflowStats.reportNetworkChange(context, true);
					}
				} else if (NetUtil.isNetWorkAvailable(context)) { //onMobile
					LogUtil.d(TAG, "onMobile");
					// Acts only when the player is in state 1 or 3, the manager is not suspended
					// and no tip is already open; that last check keeps repeated broadcasts from
					// replacing mNetWorkTipDialog with a second dialog.
					if (VideoPlayerManager.getInstance().getPlayer().getPlayState() == 1
							|| VideoPlayerManager.getInstance().getPlayer().getPlayState() == 3) {
						if (!VideoPlayerManager.getInstance().isSuspended() && !isNetWorkDlgShowing()) {
							showNetWorkTipDialog(false);
							VideoPlayerManager.getInstance().getPlayer().pause();
							InfoflowStats.reportNetworkChange(context, false);
						}
					}
				} else { //onNoNetwork
					// With no network at all, nothing is done beyond logging.
					LogUtil.d(TAG, "onNoNetwork");
				}
			}
		}.register(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses only a playing player, so leaving the page stops the sound of the shared player.
		if (VideoPlayerManager.getInstance().getPlayer().isPlaying()) {
			VideoPlayerManager.getInstance().getPlayer().pause();
		}
	}

	private void initWidget() {
		mRecyclerView = (RecyclerView) findViewById(R.id.video_info);
		mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mLinearLayoutManager.setReverseLayout(false);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		// The manager is initialised before getPlayer is used, and the activity is then registered
		// on the shared player.
		VideoPlayerManager.getInstance().init();
		VideoPlayerManager.getInstance().getPlayer().setCallback(this);
	}

	private void initData() {
		// Parse errors are swallowed so the null checks below decide; a missing item or config
		// finishes the activity before any adapter exists, which is why later code checks mAdapter
		// for null.
		try {
			String json = getIntent().getStringExtra(BEAN_JSON);
			mInfo = InfoBean.parse(json);
			// Defaults to ordinal 0 when the extra is absent.
			int category = getIntent().getIntExtra(BEAN_CATEGORY, 0);
			mInfoPage = CollectionUtils.get(InfoFlowConfig.values(), category);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mInfo == null) {
			LogUtil.e(TAG, "初始视频数据为空");
			finish();
		} else if (mInfoPage == null) {
			LogUtil.e(TAG, "初始infoPage数据为空");
			finish();
		} else {
			InfoflowStats.setStatsSender(getActivity(),mInfoPage.getSender());
			mAdapter = new VideoDetailAdapter(getResContext(), mInfo, this, mRecyclerView, mInfoPage);
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					// Runs on every scroll state change, not only on idle, so ad exposure is
					// turned off and loading of more rows can start while the list is still
					// moving.
					mAdapter.disableAdExposure();

					checkDataEnough();
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
						mStartPos = layoutManager.findFirstVisibleItemPosition();
						mEndPos = layoutManager.findLastVisibleItemPosition();
						mFirstCVPos = layoutManager.findFirstCompletelyVisibleItemPosition();
						mEndCVPos = layoutManager.findLastCompletelyVisibleItemPosition();

						// Both ends are NO_POSITION when the list has no laid-out rows.
						if (mStartPos == RecyclerView.NO_POSITION || mEndPos == RecyclerView.NO_POSITION) {
							return;
						}

						// Keeps the current video if it is still fully visible and playing; for
						// example, with curPos 4, fully visible rows 3..5 and the player playing,
						// nothing restarts.
						int curPos = VideoPlayerManager.getInstance().getCurrentPosition();
						if (curPos >= mFirstCVPos && curPos <= mEndCVPos && VideoPlayerManager.getInstance()
								.getPlayer().isPlaying()) {
							return;
						}
						//如果索引为0,则表明为第一个条目，也属于自动播放的范畴
						//如果当前视频播放并当前ItemPos为第一个完全可见Item时,则无需进行重复播放
						if (mFirstCVPos == 0 || mFirstCVPos != curPos)
							autoPlay(recyclerView, mStartPos, mFirstCVPos);
						//进行视频数据埋点
						reportVisibleItems();
						// Once nine or more rows have been bound, a reopen dialog is tried without
						// finishing on close; because of mOnceTried, only the first such call can
						// show it.
						if (mAdapter.getBoundCount() >= 9) {
							prepareReopenInfoDlg(false);
						}
					}
				}
			});
		}
	}

	@Override
	public boolean onBackPressed() {
		// When the reopen dialog is already showing, or has just been shown by
		// prepareReopenInfoDlg(true), the press is consumed and the activity stays; the dialog's
		// buttons then finish it. The prepare call runs only when no dialog is showing, because
		// the && stops evaluation early.
		boolean superHandled = true;
		//如果即没有显示重新开启对话框、也没有执行成功准备动作的时候，更新到系统的回退处理
		if (!isReopenDlgShowing() && !prepareReopenInfoDlg(true)) {
			superHandled = super.onBackPressed();
		} else if (isShowBring()) {
			InfoflowStats.reportBackPressed(getActivity(), 6, 2);
		}
		return superHandled;
	}

	/**
	 * Looks up the view once, hides the retry view if it exists, and shows the refreshing view.
	 */
	public void showRefreshingView() {
		LogUtil.d(TAG, "showRefreshingView: ");
		if (mRefreshingView == null) {
			mRefreshingView = findViewById(R.id.cl_infoflow_view_refreshing_stub);
		}
		if (mRetryView != null) {
			mRetryView.setVisibility(View.GONE);
		}
		mRefreshingView.setVisibility(View.VISIBLE);
	}

	public void showRetryView() {
		LogUtil.d(TAG, "showRetryView: ");
		if (mRetryView == null) {
			mRetryView = findViewById(R.id.cl_infoflow_view_retry_stub);
			// The listener is attached only on the first lookup; a retry switches back to
			// refreshing and asks the adapter for the next page.
			mRetryView.findViewById(R.id.cl_retry_buttom).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRefreshingView();
					mAdapter.loadNextPage();
				}
			});
		}
		mRetryView.setVisibility(View.VISIBLE);
		if (mRefreshingView != null) {
			mRefreshingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts the video items after the last visible row and loads more when fewer than five remain
	 * and no load is running; for example, last visible 10 and 14 items, all of 11..13 videos,
	 * gives 3 and triggers loadNextPage.
	 */
	private void checkDataEnough() {
		mEndPos = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
		int itemCount = mAdapter.getItemCount();
		int count = 0;
		for (int i = mEndPos + 1; i < itemCount; i++) {
			if (i >= 0)
				if (mAdapter.getItem(i) instanceof InfoBean) {
					count++;
				}
		}
		if (count < 5 && !mAdapter.isLoading()) {
			LogUtil.e(TAG, "last_pos:" + mEndPos + "\t item_Count:" + itemCount + "\t left_Video:" + count);
			LogUtil.e(TAG, "VideoFlow less than 5 & now not requesting,load more");
			mAdapter.loadNextPage();
		}
	}

	@Override
	public void onLoadBefore() {
		showRefreshingView();
	}

	@Override
	public void onLoadSucceed() {
		if (mRefreshingView != null) {
			mRefreshingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadFailed() {
		showRetryView();
	}

	/**
	 * Sends an event with codes 1 and 2 for each visible row that holds an InfoBean, using the
	 * current cid and loader id.
	 */
	private void reportVisibleItems() {
		mStartPos = mLinearLayoutManager.findFirstVisibleItemPosition();
		mEndPos = mLinearLayoutManager.findLastVisibleItemPosition();

		if (mStartPos != RecyclerView.NO_POSITION || mEndPos != RecyclerView.NO_POSITION)
			for (int i = mStartPos; i <= mEndPos; i++) {
				Object infoBean = mAdapter.getItem(i);
				if (infoBean instanceof InfoBean) {
					EventReporter.report(((InfoBean) infoBean).getId(),
							ConfigHelper.getInstance(getActivity()).getCid(),
							mInfoPage.getLoader().getId(),
							1, 2);
				}
			}
	}


	/**
	 * Lets the first window focus start playback once, after the list has been laid out so the
	 * visible positions are valid.
	 */
	boolean isFirst = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isFirst) {
			mStartPos = mLinearLayoutManager.findFirstVisibleItemPosition();
			mEndPos = mLinearLayoutManager.findLastVisibleItemPosition();
			mFirstCVPos = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
			mEndCVPos = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
			autoPlay(mRecyclerView, mStartPos, mFirstCVPos);
			isFirst = false;
		}
		// mAdapter stays null when initData finished the activity early.
		if (mAdapter != null) {
			mAdapter.onFocusChanged(hasFocus);
		}
	}

	@Override
	public void onFinish() {
		// Moves to the next row after a video ends, but not past mEndPos from the last idle
		// scroll; for example, current 3 with mEndPos 4 plays row 4, while current 4 stops.
		int curPos = VideoPlayerManager.getInstance().getCurrentPosition();
		int newPos = curPos + 1;
		if (newPos > mEndPos) {
			return;
		}
		autoPlay(mRecyclerView, mStartPos, newPos);
	}

	/**
	 * 自动连播
	 *
	 * @param firstPos  RecyclerView的第一个显示的条目
	 * @param firstCVPos RecyclerView的第一个完全显示的条目
	 */
	private void autoPlay(RecyclerView recyclerView, int firstPos, int firstCVPos) {
		LogUtil.d(TAG, "enter auto play");
		// Either position is NO_POSITION when nothing is laid out, so there is no row to play.
		if (firstPos == RecyclerView.NO_POSITION || firstCVPos == RecyclerView.NO_POSITION) {
			return;
		}

		// Auto-play happens only on Wi-Fi and only while the user has not paused by hand.
		if (!NetUtil.isWifiEnable(getActivity())) {
			LogUtil.d(TAG, "wifi not able, return.");
			return;
		}
		if (VideoPlayerManager.getInstance().getPlayer().getManualPause()) {
			LogUtil.d(TAG, "user had manual pause, return.");
			return;
		}

		// 取最上为视频的item，播放第一个完全显示出来的item
		//- 下一条视频的播放由完成后执行位移并执行此方法
		Object infoBean = mAdapter.getItem(firstCVPos);
		if (infoBean instanceof InfoBean) {
			InfoBean item = (InfoBean) infoBean;
			// getChildAt takes an index among the attached children, not an adapter position, so
			// the first visible position is subtracted; firstPos 2 and firstCVPos 3 give child 1.
			View view = recyclerView.getChildAt(firstCVPos - firstPos);
			if (view == null) {
				return;
			}
			LogUtil.d(TAG, "start auto play firstPos =  " + firstPos + ", firstCVPos = " + firstCVPos);
			ViewGroup container = (ViewGroup) view.findViewById(R.id.webView_container);
			// The player is a single view; an Android view can have only one parent, so it is
			// removed from its old container before being added to the new one.
			ViewGroup parent = (ViewGroup) VideoPlayerManager.getInstance().getPlayer().getParent();
			if (parent != null && parent != container) {
				// remove the player first
				LogUtil.d(TAG, "删除webView");
				parent.removeView(VideoPlayerManager.getInstance().getPlayer());
			}

			if (parent != container) {
				// other wise add player to the container
				if (container != null) {
					LogUtil.d(TAG, "添加webView");
					container.addView(VideoPlayerManager.getInstance().getPlayer());
				}
			}

			// play
			mRecyclerView.scrollToPosition(firstCVPos);
			TimeUtil.delay((item.getDuration() - 1L) * 1000L);
			// The player's stats are sent and reset before the new video is loaded into it.
			VideoPlayerManager.getInstance().getPlayer().sendStatsAndReset();
			VideoPlayerManager.getInstance().getPlayer().loadVideo(
					TextUtil.format(item.getVideoUrl()),
					item.getTitle(),
					item.getId(),
					item.getCoverUrl()
			);
			VideoPlayerManager.getInstance().getPlayer().setListener(this);

			InfoflowStats.setAutoPlayEnabled(getActivity(), false);
			VideoPlayerManager.getInstance().prepare();
			// Recording the position lets scroll idle and onFinish tell which row is playing.
			VideoPlayerManager.getInstance().setCurrentPosition(firstCVPos);
		} else {
			LogUtil.d(TAG, "none VideoFlow");
			// A row that is not a video is skipped by trying the next one; the chain through
			// autoPlay ends at mEndPos.
			continuePlay(firstCVPos);
		}
	}

	private void continuePlay(int currentCVPos) {
		int newPos = currentCVPos + 1;
		if (newPos > mEndPos) {
			return;
		}
		autoPlay(mRecyclerView, mStartPos, newPos);
	}

	@Override
	public void onDestroy() {
		// Dialogs are dismissed, play stats reported, the receiver unregistered and the shared
		// player released, so nothing stays tied to the destroyed activity.
		super.onDestroy();
		if (mNetWorkTipDialog != null) {
			mNetWorkTipDialog.dismiss();
			mNetWorkTipDialog = null;
		}
		if (mAdapter != null) {
			mAdapter.reportPlayStats();
		}
		if (mReceiver != null) {
			mReceiver.unregister(getActivity());
			mReceiver = null;
		}
		VideoPlayerManager.getInstance().release();
		if (mReopenDlg != null) {
			mReopenDlg.dismiss();
		}
		mReopenDlg = null;
	}

	@Override
	public void sendAwsMsg(String videoId, long startMillis, long endMillis, long totalPausedMillis) {
		long realPlayedInterval;
		if (totalPausedMillis > 0) {
			realPlayedInterval = endMillis - startMillis - totalPausedMillis;
		} else {
			realPlayedInterval = endMillis - startMillis;
		}

		EventReporter.reportProgress(
				videoId,
				ConfigHelper.getInstance(getActivity()).getCid(),
				mInfoPage.getLoader().getId(),
				String.valueOf(startMillis),
				String.valueOf(endMillis),
				//实际播放毫秒数，统一使用字符串形式上报
				String.valueOf(realPlayedInterval)
		);
		if (realPlayedInterval >= TIME_SWITCH) {
			EventReporter.report(videoId,
					ConfigHelper.getInstance(getActivity()).getCid(),
					mInfoPage.getLoader().getId(),
					3, 2);
		}
	}

	public boolean isNetWorkDlgShowing() {
		return mNetWorkTipDialog != null && mNetWorkTipDialog.isShowing();
	}

	@Override
	public void showNetWorkTipDialog(final boolean redirect) {

		mNetWorkTipDialog = new BaseDialog(getActivity(), getResContext());

		// 锁屏时也可显示弹窗
		Window window = mNetWorkTipDialog.getWindow();
		if (window != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		mNetWorkTipDialog.setContentView(R.layout.cl_infoflow_network_tip_dialog);
		final View continueButton = mNetWorkTipDialog.findViewById(R.id.network_tip_dialog_continue);
		final View cancelButton = mNetWorkTipDialog.findViewById(R.id.network_tip_dialog_cancel);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == cancelButton) {
					mNetWorkTipDialog.dismiss();
					InfoflowStats.reportNetTipClick(getResContext(), true);
				} else if (v == continueButton) {
					mNetWorkTipDialog.dismiss();
					VideoPlayerManager.getInstance().pausePlayer();
					InfoflowStats.reportNetTipClick(getResContext(), false);
					if (redirect) {
						//刷新当前已填充之外的数据
						mAdapter.refreshVideos();
					} else {
						VideoPlayerManager.getInstance().getPlayer().play();
					}
				}
			}
		};
		continueButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		// show is guarded because it can throw if the activity's window is gone, and the shown
		// stat is reported only when show returns normally.
		try {
			mNetWorkTipDialog.show();
			InfoflowStats.reportNetTipShown(getResContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 如果正在显示弹窗则关闭弹窗
	 */
	public void closeNetWorkDialog() {
		if (mNetWorkTipDialog != null && mNetWorkTipDialog.isShowing()) {
			mNetWorkTipDialog.dismiss();
		}
	}

	@Override
	protected int subCheckCanShowInterstitialAd() {
		//可以展示重开启对话框时返回3
		return canShowReopenDlg() ? 3 : super.subCheckCanShowInterstitialAd();
	}


	private boolean isReopenDlgShowing() {
		return mReopenDlg != null && mReopenDlg.isShowing();
	}

	//检查当前是否满足展开启动弹窗的条件,如果不满足则直接返回false,满足条件时候才展现
	private boolean canShowReopenDlg() {
		boolean canShow = false;
		//如果来自通知栏，可进一步判断
		if (!isFromNoti()) {
			LogUtil.d(TAG, "needShowReopenDlg: 当前并非从通知栏进入的，无需展示重开对话框");
		} else if (ConfigHelper.getInstance(getResContext()).isInfoFlowEnabled()) {
			LogUtil.d(TAG, "needShowReopenDlg: 当前用户已开启信息流，无需展示重开启对话框");
		} else if (!FloatWindowUtil.hasPermission(getResContext())) {
			LogUtil.d(TAG, "needShowReopenDlg: 当前应用没有悬浮窗权限，无需展示重开启对话框");
		} else {
			//判断上次展示时间是否在当日之内
			long currentTime = System.currentTimeMillis();
			// Limits the dialog to one show per calendar day, using the time stored in
			// setLastShowTime.
			if (TimeUtil.isSameDay(currentTime, NotiSettings.getInstance(getResContext()).getLastShowTime())) {
				LogUtil.d(TAG, "needShowReopenDlg: 上次展示重开启对话框在本日期之内，无需展示");
			} else {
				//判定上次拒绝后的时间是否在7天以前，未超过则不再提醒
				long lastRejectedTime = NotiSettings.getInstance(getResContext()).getLastRejectTime();
				// A stored reject time of 0 means no reject was recorded, which lets the dialog
				// show.
				if (lastRejectedTime > 0 && Math.abs(TimeUtil.getDayIndex(currentTime) - TimeUtil.getDayIndex(lastRejectedTime)) / 86400000L < 7) {
					if (LogUtils.isShowLog()) {
						LogUtil.d(TAG, "needShowReopenDlg: 上次拒绝重新开启对话框的时间为：",
								TimeUtil.formatTime(lastRejectedTime),
								"，与当前日期未间隔7天，无需展示");
					}
				} else {
					canShow = true;
				}
			}
		}
		return canShow;
	}

	/**
	 * 准备并展示重开启对话框，每个页面仅尝试一次
	 *
	 * @param finishOnClose 关闭之后，自动完成Activity
	 * @return 当且仅当此方法执行完成了准备动作时候返回true,false其他任何结果和情况
	 */
	private boolean prepareReopenInfoDlg(final boolean finishOnClose) {
		boolean firstTime = !mOnceTried;
		boolean success = false;
		if (firstTime) {
			mOnceTried = true;
			if (!canShowReopenDlg()) {
				LogUtil.d(TAG, "prepareReopenInfoDlg: 当前不允许启用重开启对话框");
			} else {
				final View confirmButton;
				final View cancelButton;

				mReopenDlg = new BaseDialog(getActivity(), getResContext());
				// Back and outside touches cannot close it, so only the two buttons dismiss it,
				// and that is also where a back-triggered show finishes the activity.
				mReopenDlg.setCancelable(false);
				mReopenDlg.setCanceledOnTouchOutside(false);
				Window window = mReopenDlg.getWindow();
				if (window != null) {
					window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				}

				mReopenDlg.setContentView(R.layout.cl_infoflow_reopen_dialog);
				confirmButton = mReopenDlg.findViewById(R.id.reopen_tip_btn_confirm);
				cancelButton = mReopenDlg.findViewById(R.id.reopen_tip_btn_cancel);
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mReopenDlg.dismiss();
						if (v == confirmButton) {
							ConfigHelper.getInstance(getResContext()).setReopenAccepted(true);
							if (finishOnClose) {
								//从详情页退出造成的展示
								InfoflowStats.reportReopenConfirm(getActivity(), 1);
							} else {
								//滑动浏览时造成的展示
								InfoflowStats.reportReopenConfirm(getActivity(), 2);
							}
						} else if (v == cancelButton) {
							// The reject time saved here is what canShowReopenDlg later compares
							// against.
							NotiSettings.getInstance(getResContext()).setLastRejectTime(System.currentTimeMillis());
							if (finishOnClose) {
								//从详情页退出造成的展示
								InfoflowStats.reportReopenCancel(getActivity(), 1);
							} else {
								//滑动浏览时造成的展示
								InfoflowStats.reportReopenCancel(getActivity(), 2);
							}
						}
						//由退出触发时，关闭之后结束当前Activity
						if (finishOnClose) {
							finish();
						}
					}
				};
				confirmButton.setOnClickListener(clickListener);
				cancelButton.setOnClickListener(clickListener);
				//强制执行弹窗展示
				mReopenDlg.show();
				if (finishOnClose) {
					InfoflowStats.reportReopenShown(getActivity(), 1);
				} else {
					InfoflowStats.reportReopenShown(getActivity(), 2);
				}
				// Saving the show time lets the same-day check block a second show today.
				NotiSettings.getInstance(getResContext()).setLastShowTime(System.currentTimeMillis());
				success = true;
			}
		}
		return success;
	}
}
