/*
 * Plays videos in a web page player hosted in a WebView and drives it from native controls.
 * initView inflates the layout, wires clicks and the seek bar, then loads the player page with
 * JsBridge registered as "remote" so the page can call back. Commands reach the page only as
 * javascript: URLs built by runJs. State, progress and readiness arrive on JsBridge and are
 * re-posted to the main thread before any view is touched. Timing fields gather load,
 * last-progress and paused time, which sendStatsAndReset hands to the AwsStatsSender; destroy
 * tears down the WebView and flushes those stats.
 */
package com.cs.bd.infoflow.sdk.core.view.play;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.imagemanager.AsyncImageLoader;
import com.cs.bd.commerce.util.imagemanager.AsyncImageManager;
import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.util.StringDecoder;
import com.cs.bd.infoflow.sdk.core.util.TimeUtil;
import com.cs.bd.infoflow.sdk.core.widget.FontTextView;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

@SuppressLint("SetJavaScriptEnabled")
public class VideoPlayer extends FrameLayout implements View.OnClickListener {

	private FrameLayout mainLayout;
	/**
	 * loadVideo sets this false and state 1 sets it true; state 2 brings the cover back only while
	 * it is still false, that is, before the current video has reached state 1.
	 */
	private boolean coverShown = true;
	/**
	 * Stays -1 until the page first reports a state; every reported value is stored, even ones the
	 * switch ignores.
	 */
	private int playState = -1;
	private ImageView loadingView;

	private WebView webView;
	private ImageView coverImage;
	private RelativeLayout playLayout;
	private ImageView playButton;
	private ImageView pauseButton;
	private FontTextView titleView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar progressBar;
	/**
	 * Written from the bridge thread by onMusicReady and cleared by destroy; loadVideo reads it to
	 * decide whether the id must wait in pendingVideoId.
	 */
	private boolean playerReady;
	private String pendingVideoId;

	private PlayFinishListener finishListener;
	private AwsStatsSender statsSender;
	/**
	 * Set by the pause button and cleared by the play button; inside this class it is only read
	 * back through getManualPause.
	 */
	private boolean manualPause;
	/**
	 * Static, so every instance shares the config that the first initView builds.
	 */
	private static AsyncImageLoader.ImageScaleConfig imageScaleConfig;

	// for stats
	public String videoId;
	public long lastProgressTime, playStartTime, loadStartTime, pauseTime, pausedDuration;

	public VideoPlayer(@NonNull Context context) {
		this(context, null);
	}

	public VideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Without a sender, sendStatsAndReset still clears the timing fields but sends nothing.
	 */
	public void setCallback(AwsStatsSender statsSender) {
		this.statsSender = statsSender;
	}

	/**
	 * The constructors inflate nothing, so this must run once before any other method that touches
	 * a view.
	 */
	public final void initView() {
		inflate(getContext(), R.layout.layout_video_player, this);

		webView = findViewById(R.id.webview);
		coverImage = findViewById(R.id.imageview);
		loadingView = findViewById(R.id.loading);
		mainLayout = findViewById(R.id.layout_main);
		titleView = findViewById(R.id.tv_info_title);
		playButton = findViewById(R.id.iv_play);
		pauseButton = findViewById(R.id.iv_pause);
		playLayout = findViewById(R.id.layout_play);
		totalTimeView = findViewById(R.id.tv_total_time);
		currentTimeView = findViewById(R.id.tv_current_time);
		progressBar = findViewById(R.id.music_play_progressbar);

		// The seek bar's tag is true while a finger is down, which stops page progress reports
		// from moving the thumb mid-drag. On release, the dropped position is sent unchanged, in
		// the same units the page used in onMusicProgress.
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser) {
					updateProgress(progress, seekBar.getMax(), fromUser);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekBar.setTag(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBar.setTag(false);
				seekTo(seekBar.getProgress());
			}
		});

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);

		mainLayout.setOnClickListener(this);
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);

		// From API 17 the page may start media without a tap, so loadVideoById can begin playback
		// from script alone.
		if(android.os.Build.VERSION.SDK_INT >= 17) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		// Built only once per process because the field is static: 240 by 96 dp, converted to
		// pixels after the density is refreshed.
		if(imageScaleConfig == null) {
			DrawUtils.resetDensity(getContext());
			int width = DrawUtils.dip2px(240), height = DrawUtils.dip2px(96);
			imageScaleConfig = new AsyncImageLoader.ImageScaleConfig(width, height, true);
		}

		initWebPlayer();
	}

	private void initWebPlayer() {
		// The bridge must be added before loadUrl so the page sees "remote" when it loads; each
		// call reloads the player page.
		jsBridge = new JsBridge();
		webView.addJavascriptInterface(jsBridge, "remote");
		webView.loadUrl(getPlayerAddress());
	}

	/**
	 * Posted 3000 ms after every click, so the controls hide themselves after three seconds
	 * without a tap.
	 */
	private Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			hideControls();
		}
	};

	private void hideControls() {
		progressBar.setThumb(getResources().getDrawable(R.drawable.cl_infoflow_progress_no_thumb));
		progressBar.setThumbOffset(0);
		playLayout.setVisibility(GONE);
	}

	/**
	 * Every click, on any of the three views, cancels the pending hide task before posting a new
	 * one, so at most one is queued.
	 */
	@Override
	public void onClick(View v) {
		if(v == playButton) {
			play();
			playStartTime = System.currentTimeMillis();
			// Example: a pause at 10,000 ms and a play at 14,500 ms add 4,500 to pausedDuration.
			// Clearing pauseTime means a later play without a pause adds nothing.
			if(pauseTime > 0 && playStartTime > pauseTime) {
				pausedDuration += (playStartTime - pauseTime);
				pauseTime = 0;
			}
			manualPause = false;
		}
		if(v == pauseButton) {
			pause();
			pauseTime = System.currentTimeMillis();
			manualPause = true;
		}
		if(v == mainLayout) {
			// A tap on the main area toggles the control layout, and the thumb drawable is
			// restored whenever the layout is shown.
			boolean shown = playLayout.getVisibility() == VISIBLE;
			if(shown) {
				hideControls();
			} else {
				progressBar.setThumb(getResources().getDrawable(R.drawable.cl_infoflow_progress_thumb));
				progressBar.setThumbOffset(0);
				playLayout.setVisibility(VISIBLE);
			}
		}
		removeCallbacks(hideControlsTask);
		postDelayed(hideControlsTask, 3000);
	}

	/**
	 * Sends only when an item id was recorded, then resets the fields either way, so a second call
	 * sends nothing.
	 */
	public final void sendStatsAndReset() {
		if(videoId != null && statsSender != null) {
			statsSender.sendAwsMsg(videoId, loadStartTime, lastProgressTime, pausedDuration);
		}
		videoId = null;
		loadStartTime = lastProgressTime = pausedDuration = pauseTime = playStartTime = 0;
	}

	/**
	 * videoId goes to the page while itemId is kept for stats. The WebView tag records the page id
	 * so that a cover image arriving late for an earlier video is dropped.
	 */
	public final void loadVideo(String videoId, String title, String itemId, String imageUrl) {
		if(webView != null) {
			webView.setTag(videoId);

			coverShown = false;

			hideControls();


			titleView.setText(title);
			pauseButton.setVisibility(GONE);
			playButton.setVisibility(GONE);
			this.videoId = itemId;
			loadStartTime = System.currentTimeMillis();
			// Zeroes the bar and both labels unless a drag is in progress.
			updateProgress(0, 0, false);
			currentTimeView.setVisibility(VISIBLE);
			totalTimeView.setVisibility(VISIBLE);
			progressBar.setVisibility(VISIBLE);

			// not to show previous image
			coverImage.setImageDrawable(null);

			if(!TextUtils.isEmpty(imageUrl)) {
				AsyncImageManager.getInstance(getContext())
						.loadImage(null, imageUrl, imageScaleConfig, null, new AsyncImageLoader.SimpleImageLoadResultCallBack() {
							@Override
							public void imageLoadSuccess(String imageUrl, Bitmap bitmap, String tag) {
								// only the cover of the video still loaded here is shown
								if(webView != null && TextUtils.equals(videoId, (CharSequence) webView.getTag())) {
									coverImage.setImageBitmap(bitmap);
								}
							}
						});
			}

			coverImage.setVisibility(VISIBLE);
			loadingView.setVisibility(VISIBLE);
			startRotateAnimation(loadingView);

			// When the page is ready the id goes straight to the player. Otherwise it is kept in
			// pendingVideoId and the page is reloaded, so that onMusicReady loads it later.
			if(playerReady) {
				runJs("player.loadVideoById('" + escapeJs(videoId) + "');");
			} else {
				pendingVideoId = videoId;
				initWebPlayer();
				runJs("player.loadVideoById('" + escapeJs(videoId) + "');");
			}
		}
	}

	/**
	 * Changes only the tag and the page's video; the UI and the stats fields are left as they are.
	 */
	public final void loadVideoById(String videoId) {
		if(webView != null) {
			webView.setTag(videoId);
			runJs("player.loadVideoById('" + escapeJs(videoId) + "');");
		}
	}

	/**
	 * The buttons are swapped right away rather than waiting for the page to report a state; pause
	 * does the same in reverse.
	 */
	public final void play() {
		runJs("player.playVideo();");

		playButton.setVisibility(GONE);
		pauseButton.setVisibility(VISIBLE);
	}

	public final void pause() {
		runJs("player.pauseVideo();");

		playButton.setVisibility(VISIBLE);
		pauseButton.setVisibility(GONE);
	}

	public final void seekTo(int progress) {
		runJs("player.seekTo(" + progress + ",true);");
	}

	/**
	 * Becomes a no-op after destroy, since webView is null from then on.
	 */
	private void runJs(String script) {
		if(webView != null) {
			webView.loadUrl("javascript:" + script);
		}
	}

	// escapes a value for use inside a single-quoted JS string literal
	private static String escapeJs(String value) {
		if(value == null) {
			return null;
		}
		// Backslashes are escaped first; otherwise the ones added before quotes would be doubled.
		// Example: a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	private void updateProgress(int progress, int max, boolean fromUser) {
		// A null tag means no drag has ever started. Page reports are applied only when no drag is
		// active, while calls from the drag itself always pass.
		if(fromUser || progressBar.getTag() == null || !(boolean) progressBar.getTag()) {
			LogUtil.d("VideoPlayer", "current = " + progress + "max = " + max);
			progressBar.setProgress(progress);
			progressBar.setMax(max);
			TimeUtil.setDuration(max);
			currentTimeView.setText(TimeUtil.formatTime(progress));
			totalTimeView.setText(TimeUtil.formatTime(max));
			lastProgressTime = System.currentTimeMillis();
		}
	}

	private JsBridge jsBridge;

	/**
	 * WebView calls these methods on a background thread, so view work is posted to the main
	 * thread. playState and playerReady, however, are written directly from that thread.
	 */
	private final class JsBridge {
		@JavascriptInterface
		public final void onMusicState(final int state) {
			playState = state;
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@SuppressLint("SwitchIntDef")
				@Override
				public void run() {
					// State 3 shows the spinner and hides both buttons and the title. State 1
					// hides the cover and the spinner and shows pause. State 2 shows play and the
					// title. State 0 rewinds, pauses and notifies the listener.
					switch(state) {
						case 3:
							playButton.setVisibility(GONE);
							pauseButton.setVisibility(GONE);
							titleView.setVisibility(GONE);
							loadingView.setVisibility(VISIBLE);
							startRotateAnimation(loadingView);
							break;
						case 1:
							coverShown = true;
							pauseButton.setVisibility(VISIBLE);
							playButton.setVisibility(GONE);
							coverImage.setVisibility(GONE);
							titleView.setVisibility(GONE);
							loadingView.setVisibility(GONE);
							loadingView.clearAnimation();
							break;
						case 2:
							if(!coverShown) {
								coverImage.setVisibility(VISIBLE);
							}
							titleView.setVisibility(VISIBLE);
							playButton.setVisibility(VISIBLE);
							pauseButton.setVisibility(GONE);
							break;
						case 0:
							// Rewinding and then pausing means the next play starts from the
							// beginning. The controls are shown without posting the hide task, so
							// they stay until tapped.
							seekTo(0);
							pause();
							playLayout.setVisibility(VISIBLE);
							playButton.setVisibility(VISIBLE);
							pauseButton.setVisibility(GONE);
							coverImage.setVisibility(VISIBLE);
							titleView.setVisibility(VISIBLE);
							if(finishListener != null) {
								finishListener.onFinish();
							}
							break;
					}
				}
			});
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public final void onMusicProgress(final int duration, final int progress) {
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					updateProgress(progress, duration, false);
				}
			});
		}

		@JavascriptInterface
		@SuppressWarnings("unused") 
		public final void onMusicReady() {
			playerReady = true;
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// Clearing the id after loading stops a repeated ready report from loading it
					// twice.
					if(pendingVideoId != null) {
						loadVideoById(pendingVideoId);
						pendingVideoId = null;
					}
				}
			});
		}
	}

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Returning true marks page console messages as handled, so the default handler does
			// not log them.
			return true;
		}
	};

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true with no other action keeps the WebView on the player page whenever
			// the page tries to navigate.
			return true;
		}

		@TargetApi(Build.VERSION_CODES.M) @RequiresApi(api = Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// On API 23 and later, this forwards to the older signature so both paths share one
			// handling.
			onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only a failure of the main page brings the cover back; failed sub-resources are
			// ignored.
			if(TextUtils.equals(view.getUrl(), failingUrl)) {
				coverImage.setVisibility(VISIBLE);
			}
		}
	};

	/**
	 * The WebView is detached from its parent before it is destroyed. Afterwards every method
	 * guarded by the null check on webView does nothing, and stats are flushed last.
	 */
	public final void destroy() {
		removeCallbacks(hideControlsTask);
		if(webView != null) {
			ViewParent parent = webView.getParent();
			if(parent != null) {
				((ViewGroup) parent).removeView(webView);
			}
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		if(this.getParent() != null) {
			((ViewGroup) this.getParent()).removeView(this);
		}
		removeAllViews();
		playerReady = false;
		pendingVideoId = null;

		if(statsSender != null) {
			sendStatsAndReset();
		}

	}

	public void setManualPause(boolean manualPause) {
		this.manualPause = manualPause;
	}

	public boolean getManualPause() {
		return manualPause;
	}

	public final boolean isPlaying() {
		// State 3, which shows the loading spinner, counts as playing as well as state 1.
		return playState == 1 ||
				playState == 3;
	}

	public int getPlayState() {
		return playState;
	}

	public void setListener(PlayFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public interface PlayFinishListener {
		void onFinish();
	}

	public interface AwsStatsSender {
		void sendAwsMsg(String videoId, long loadTime, long lastPlayTime, long pausedDuration);
	}

	public String getPlayerAddress() {
		// The choice follows IEnvHelper.isCsPackage, and initWebPlayer loads the result each time
		// it reloads the page.
		boolean isCsPackage = Wrappers.get(IEnvHelper.class).isCsPackage();
		return isCsPackage ? "https://activity.videohost.example/sdk/player.html" :
				StringDecoder.decode("aHR0cDovL2FjdGl2aXR5LmdvZm9yYW5kcm9pZC5jb20vc2RrL3BsYXllci5odG1sCg==")
						.trim().replace("\n", "");
	}

	private static void startRotateAnimation(ImageView loadingView) {
		// The view turns once every 400 ms around its own centre and keeps turning until
		// clearAnimation, which state 1 calls.
		RotateAnimation animation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(400);// 设置动画时长
		animation.setRepeatCount(-1);// 设置循环
		animation.setFillAfter(true);// 保持动画结束时状态
		loadingView.startAnimation(animation);// 使用ImageView来显示动画
	}

}
