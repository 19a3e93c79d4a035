/*
 * Shows one news item in a WebView, with a list of related content below it, and reports reading
 * statistics. A caller opens it through startActivity with a serialized item and a config ordinal.
 * onCreate wires the views in initView, then initData parses the extras, loads the content URL and
 * hands the item to NewsDetailAdapter. Page progress drives the progress bar and, at 80%, asks
 * AdLoader to fill the adapter, while load errors swap the WebView for a retry view. The lifecycle
 * methods share timestamps to report per-visit read time and, in onDestroy, total stay once it
 * reaches seven seconds.
 */
package com.cs.bd.infoflow.sdk.core.view.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.NetUtil;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.ad.AdLoader;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.statistics.event.EventReporter;
import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.util.ToastUtil;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInterstitialActivity;

import java.util.concurrent.TimeUnit;

/**
 * The close button goes through this base class's interstitial logic. Each page registers with
 * NewsManager, which also handles back presses and closing every open page.
 */
public class NewsDetailActivity extends BaseInterstitialActivity implements View.OnClickListener {

	private static final String TAG = "NewsDetailActivity";

	/**
	 * Extra keys shared by startActivity and initData. INFO is parsed by InfoBean.parse, and
	 * CATEGORY holds an InfoFlowConfig ordinal that is looked up by index.
	 */
	private static final String INFO = "info";
	private static final String CATEGORY = "category";
	private LinearLayout mReadMoreLayout;
	private ImageView mClose;
	private ProgressBar mProgressBar;
	private WebView mWebView;
	private RecyclerView mRecyclerView;
	private InfoBean mInfo;
	private String mNewsContentUrl;
	private InfoFlowConfig mInfoPage;

	private NewsDetailAdapter mAdapter;
	private LinearLayoutManager mLinearLayoutManager;
	private View mRetryView;
	private NestedScrollView mNestedScrollView;

	// 启动时间
	private long mStartTimestamp;
	// 进入详情时间
	private long mEnterTime;
	// 暂停的时间戳
	private long mPausedTimestamp;
	// 暂停的时间
	private long mPausedTime;

	// 判定时间切换
	private static final long TIME_SWITCH = TimeUnit.SECONDS.toMillis(7);

	/**
	 * The config travels as its ordinal. If info cannot be parsed into an item, the new page
	 * finishes itself in initData.
	 */
	public static void startActivity(Context context, InfoFlowConfig infoPage, @Nullable String info, int openFrom) {
		Intent intent = newIntent(context, NewsDetailActivity.class);
		intent.putExtra(INFO, info);
		intent.putExtra(CATEGORY, infoPage.ordinal());
		intent.putExtra("open_from", openFrom);
		startActivity(context, intent);
	}

	@Override
	public void onAttach(@NonNull Activity activity, @NonNull Context resContext) {
		super.onAttach(activity, resContext);
		InfoflowStats.uploadDetailAttach(getResContext(), false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cl_infoflow_layout_news_detail);

		InfoflowStats.uploadDetailShow(getActivity());

		// Registration lets NewsManager handle back presses and closeAll for this page. onDestroy
		// removes it again.
		NewsManager.getInstance().addActivity(getActivity());

		// Only a toast is shown and loading goes ahead anyway, so a failed load ends in the retry
		// view.
		if (!NetUtil.isNetWorkAvailable(getActivity())) {
			ToastUtil.show(getActivity(), R.string.cl_infoflow_news_detail_no_net);
		}

		// initView must run first, because initData uses mWebView, mRecyclerView and
		// mNestedScrollView.
		initView();

		initData();

		mStartTimestamp = System.currentTimeMillis();
	}

	private void initView() {
		mClose = (ImageView) findViewById(R.id.iv_news_detail_close);
		mClose.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.news_detail_process);
		mWebView = (WebView) findViewById(R.id.web_news_detail_content);
		// JavaScript is turned off again in onDestroy before the WebView is destroyed.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.d(TAG, "go to inner url, url = " + url);
				NewsDetailInnerActivity.startActivity(
						NewsDetailActivity.this.getResContext(),
						url,
						BaseInfoflowActivity.getOpenFrom(NewsDetailActivity.this.getIntent()));
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showRetryView();
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				changeProgress(newProgress);
			}

		});
		LinearLayout.LayoutParams webLayoutParams = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
		webLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The article starts clipped to 400 dp until the read-more click in onClick switches the
		// height to WRAP_CONTENT.
		webLayoutParams.height = DrawUtils.dip2px(400);
		mWebView.setLayoutParams(webLayoutParams);

		mReadMoreLayout = (LinearLayout) findViewById(R.id.fl_news_detail_read_more);
		mReadMoreLayout.setOnClickListener(this);

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_news_detail_about_news);
		mNestedScrollView = (NestedScrollView) findViewById(R.id.news_detail_scroll);
	}

	private void initData() {
		Intent intent = getIntent();
		try {
			// An exception here is swallowed and leaves the field null, which the check below
			// turns into finish().
			mInfo = InfoBean.parse(intent.getStringExtra(INFO));
			int category = intent.getIntExtra(CATEGORY, 0);
			mInfoPage = CollectionUtils.get(InfoFlowConfig.values(), category);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mInfo == null || mInfoPage == null) {
			finish();
			return;
		}

		mNewsContentUrl = mInfo.getContentUrl();
		if (mNewsContentUrl != null) {
			LogUtil.d(TAG, "mNewsContentUrl = " + mNewsContentUrl);
			mWebView.loadUrl(mNewsContentUrl);
		} else {
			finish();
		}

		mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
		mLinearLayoutManager.setSmoothScrollbarEnabled(true);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		// With nested scrolling off, the outer NestedScrollView scrolls the article and the list
		// as one page.
		mRecyclerView.setNestedScrollingEnabled(false);
		mAdapter = new NewsDetailAdapter(getResContext(), mInfo, mInfoPage, mRecyclerView, mNestedScrollView);
		mAdapter.setWebPageState(new NewsDetailAdapter.WebPageState() {
			@Override
			public boolean isPageLoaded() {
				WebView webView = mWebView;
				// The page counts as loaded once changeProgress has hidden the bar (progress of at
				// least 80) and the WebView has not been replaced by the retry view.
				return mProgressBar.getVisibility() == View.GONE
						&& webView != null
						&& webView.getVisibility() == View.VISIBLE;
			}
		});
		mRecyclerView.setAdapter(mAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the start of this visible stretch, which onPause turns into a read time.
		mEnterTime = System.currentTimeMillis();
		mAdapter.onFocusChanged(true);
		// Adds the gap since the last pause. For example, a pause at 10000 and a resume at 13000
		// add 3000. The reset to 0 tells onDestroy the page is no longer paused.
		if (mPausedTimestamp > 0) {
			mPausedTime += System.currentTimeMillis() - mPausedTimestamp;
			mPausedTimestamp = 0;
		}
	}

	@Override
	public boolean onBackPressed() {
		// NewsManager is asked first, and super runs only if it returns true.
		return NewsManager.getInstance().onBackPressed(getActivity())
				&& super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		long currentTimestamp = System.currentTimeMillis();
		// Integer division to whole seconds, so 4999 ms reports as 4.
		long readTime = (currentTimestamp - mEnterTime) / 1000;
		InfoflowStats.uploadReadTime(getActivity(), readTime);
		mAdapter.onFocusChanged(false);
		// Kept so onResume can add the paused gap and onDestroy can stop counting at the pause.
		mPausedTimestamp = currentTimestamp;
	}


	@Override
	public void onClick(View v) {
		if (v == mClose) {
			// Either shows the bring dialog, or shows the interstitial and closes every page
			// registered with NewsManager.
			if (isShowBring()) {
				showBringInterstitialDialog(false);
			} else {
				performShowInterstitial();
				NewsManager.getInstance().closeAll();
			}
		} else if (v == mReadMoreLayout && mReadMoreLayout.getVisibility() == View.VISIBLE) {
			InfoflowStats.uploadReadMoreClick(getActivity());
			mReadMoreLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams webLayoutParams = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
			webLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			webLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			mWebView.setLayoutParams(webLayoutParams);
			String userChannel = ConfigHelper.getInstance(getResContext()).getCid();
			// Reports the read-more event with the item id, the user channel and the loader id of
			// the config.
			EventReporter.report(mInfo.getId(), userChannel, mInfoPage.getLoader().getId(), 3, 2);
		}
	}

	public void showRetryView() {
		LogUtil.d(TAG, "showRetryView: ");
		// The stub is inflated only once, because after inflation it leaves the hierarchy and its
		// id no longer resolves. Later errors reuse mRetryView.
		if (mRetryView == null) {
			mRetryView = ((ViewStub) findViewById(R.id.view_stub_net_err)).inflate();
			mRetryView.findViewById(R.id.iv_refresh).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Showing the bar again makes isPageLoaded false until the reloaded page
					// passes 80 once more.
					mRetryView.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
					mWebView.reload();
				}
			});
		}
		mRetryView.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
	}

	private void changeProgress(int newProgress) {
		// For example, a jump from 50 to 85 hides the bar and consumes the ad, since the stored
		// progress is still 50. A later 100 finds 85 stored and does nothing.
		if (newProgress >= 80) {
			mProgressBar.setVisibility(View.GONE);
			// only the first time the page reaches 80% tries to show the ad
			if (mProgressBar.getProgress() < 80) {
				LogUtil.d("NewsDetailAdapter", "tryShowAd: 网页停止加载，尝试处理广告");
				AdLoader.getInstance(mAdapter.getContext()).consume(mAdapter);
			}
		}
		// This must come after the check above, which reads the previous value through
		// getProgress.
		mProgressBar.setProgress(newProgress);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy: ");

		NewsManager.getInstance().removeActivity(getActivity());

		if(mAdapter != null) {
			mAdapter.destroy();
		}

		if (mWebView != null) {
			// The WebView is detached from its parent before its loading is stopped and it is
			// destroyed.
			ViewParent parent = mWebView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(mWebView);
			}
			mWebView.stopLoading();
			mWebView.getSettings().setJavaScriptEnabled(false);
			mWebView.clearHistory();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}

		// The guard and the reset below make sure the stay is reported at most once.
		if (mStartTimestamp > 0) {
			final long currentTimestamp = System.currentTimeMillis();
			// Paused time is left out, and a page still paused stayed until its pause. For example,
			// 20000 ms since start minus 5000 ms paused gives 15000, which reaches the 7000 ms
			// threshold and is reported.
			final long stayedTime = (mPausedTimestamp > 0 ? mPausedTimestamp : currentTimestamp)
					- mStartTimestamp - mPausedTime;
			LogUtil.d(TAG, "onDestroy: 停留时长:", stayedTime);
			// Stays shorter than TIME_SWITCH (7 s) are only logged.
			if (stayedTime >= TIME_SWITCH) {
				String userChannel = ConfigHelper.getInstance(getResContext()).getCid();
				// Sends the start time, the end time and the computed stay as strings.
				EventReporter.reportProgress(
						mInfo.getId(),
						userChannel,
						mInfoPage.getLoader().getId(),
						String.valueOf(mStartTimestamp),
						String.valueOf(currentTimestamp),
						String.valueOf(stayedTime));
			} else {
				LogUtil.d(TAG, "onDestroy: 停留时长不足7s，无法统计");
			}
			mStartTimestamp = 0;
		}
	}
}
