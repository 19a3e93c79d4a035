/*
 * Hosts the main info-flow feed screen and the statistics that surround it. onCreate uploads any
 * slide and click counts left over from an earlier session, then reports entry and how the screen
 * was launched. When the intent comes from a notification, onCreate also parses the bundled
 * NotiBean and opens the matching video or news detail screen. onPause gives the current page
 * focus-lost and persists each shown page's counters through ConfigHelper. onDestroy uploads and
 * clears those counters, may call the client's exit listener, and releases helpers. Pressing back
 * either shows a full-screen "bring" banner overlay or needs two presses within one second to
 * leave.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.imagemanager.AsyncImageLoader;
import com.cs.bd.commerce.util.imagemanager.AsyncImageManager;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.AdManager;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.helper.InfoFlowCleaner;
import com.cs.bd.infoflow.sdk.core.helper.InfoFlowHelper;
import com.cs.bd.infoflow.sdk.core.noti.NotiBean;
import com.cs.bd.infoflow.sdk.core.noti.NotiSettings;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtil;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.util.ToastUtil;
import com.cs.bd.infoflow.sdk.core.view.bring.BannerRecordManager;
import com.cs.bd.infoflow.sdk.core.view.bring.BringManager;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;
import com.cs.bd.infoflow.sdk.core.view.news.NewsDetailActivity;
import com.cs.bd.infoflow.sdk.core.view.video.VideoDetailActivity;
import com.cs.bd.infoflow.sdk.core.wrapper.InfoFlowExistListener;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

import org.json.JSONException;

public class InfoFlowActivity extends BaseInfoflowActivity {

    public static final String TAG = "InfoFlowActivity";

    /**
     * Extra key for the notification bean: newNotiIntent stores it via NotiBean.toString and
     * processIntent reads it back with NotiBean.fromJson, so the two forms must stay compatible.
     */
    private static final String KEY_NOTI_BEAN = "noti_bean";
    /**
     * Window in milliseconds within which a second back press counts as an exit.
     */
    private static final long EXIT_INTERVAL = 1000L;

    /**
     * Static so callers can read it through isFinishExit after the instance is gone; it is set on
     * a double-back exit or the leave button, and nothing in this class sets it back to false.
     */
    private static boolean sFinishExit = false;

    /**
     * Starts at 0, so the first back press is always far more than EXIT_INTERVAL after it and only
     * shows the toast.
     */
    private long mLastBackTime = 0;

    private InfoFlowMainView mInfoFlowView;

    /**
     * Created lazily in isShowBring, and only while the configured bring style is 4; once created
     * it is kept for the life of the activity.
     */
    private BringManager mBringManager;
    private boolean mIsShowBring;

    /**
     * The banner overlay added over the content by showBringExitView; it is hidden and dropped
     * when the banner or its close button is tapped.
     */
    private View mBringExitView;
    /**
     * Shared by all instances and built once, on the first banner shown, for a 330x415 dp target.
     */
    private static AsyncImageLoader.ImageScaleConfig sScaleConfig;

    public static boolean isFinishExit() {
        return sFinishExit;
    }

    /**
     * NEW_TASK plus CLEAR_TASK starts the feed as the root of a fresh task, replacing whatever
     * that task held; open_from 2 marks the notification launch.
     */
    public static Intent newNotiIntent(Context from, NotiBean notiBean) {
        Intent i = newIntent(from, InfoFlowActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra(KEY_NOTI_BEAN, notiBean.toString());
        i.putExtra("open_from", 2);
        return i;
    }

    public static void startActivity(Context context, boolean fromClient) {
        Intent i = newIntent(context, InfoFlowActivity.class);
        // open_from is 1 for a client launch and 0 otherwise, matching the value 2 used for
        // notification launches.
        i.putExtra("open_from", fromClient ? 1 : 0);
        startActivity(context, i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.i(TAG, "InfoFlowActivity onCreate，是否是从客户端启动的=" + isFromClient());

        // The cast requires the root of cl_infoflow_main to be an InfoFlowMainView.
        mInfoFlowView = (InfoFlowMainView) getLayoutInflater().inflate(R.layout.cl_infoflow_main, null, false);
        setContentView(mInfoFlowView);

        // For each config's sender, four counters may be pending from a previous session: primary
        // slide and click (last argument 0) and secondary slide and click (last argument 1); null
        // means nothing was stored for that sender.
        for (InfoFlowConfig config : InfoFlowConfig.values()) {
            Integer pendingCount;
            pendingCount = ConfigHelper.getInstance(getActivity()).getPendingSlideCount(config.getSender());
            if (pendingCount != null) {
                LogUtil.d(TAG, "realOnCreate-> 检测到未统计的滑动，上传");
                InfoflowStats.uploadSlideCount(getActivity(), pendingCount, config.getSender(), 0);
            }

            pendingCount = ConfigHelper.getInstance(getActivity()).getPendingClickCount(config.getSender());
            if (pendingCount != null) {
                LogUtil.d(TAG, "realOnCreate-> 检测到未统计的点击，上传");
                InfoflowStats.uploadClickCount(getActivity(), pendingCount, config.getSender(), 0);
            }

            pendingCount = ConfigHelper.getInstance(getActivity()).getPendingSecondarySlideCount(config.getSender());
            if (pendingCount != null) {
                LogUtil.d(TAG, "realOnCreate-> 检测到未统计的滑动，上传");
                InfoflowStats.uploadSlideCount(getActivity(), pendingCount, config.getSender(), 1);
            }

            pendingCount = ConfigHelper.getInstance(getActivity()).getPendingSecondaryClickCount(config.getSender());
            if (pendingCount != null) {
                LogUtil.d(TAG, "realOnCreate-> 检测到未统计的点击，上传");
                InfoflowStats.uploadClickCount(getActivity(), pendingCount, config.getSender(), 1);
            }
        }
        // Cleared only after every sender is uploaded, so onDestroy of this instance does not
        // upload the same counts again.
        ConfigHelper.getInstance(getActivity()).clearPendingSlideCount();
        ConfigHelper.getInstance(getActivity()).clearPendingClickCount();

        ConfigHelper.getInstance(getActivity()).clearPendingSecondarySlideCount();
        ConfigHelper.getInstance(getActivity()).clearPendingSecondaryClickCount();


        InfoflowStats.uploadEnter(getActivity());
        InfoflowStats.uploadShowTimes(getActivity(), ConfigHelper.getInstance(getActivity()).getShowTimes());

        // 将启动方式上报
        if (isFromClient()) {
            // These codes differ from the open_from extra: a client launch is 3 here but 1 in the
            // extra, a notification launch is 2 in both, and any other launch is 1.
            InfoflowStats.uploadOpenFrom(getActivity(), 3);
        } else if (isFromNoti()) {
            InfoflowStats.uploadOpenFrom(getActivity(), 2);
        } else {
            InfoflowStats.uploadOpenFrom(getActivity(), 1);
        }

        processIntent();

        LogUtil.d("InterstitialAdFetcher", "onCreate: 启动hash:", hashCode());
        AdManager.getInstance(getResApplicationContext()).onInfoFlowCreate();
    }

    /**
     * Acts only for notification launches. It uploads the notification click with its click type
     * and the rating flag, then opens the info under FOR_YOU as video or news. A null info or an
     * unsupported type is only logged, and a JSONException is caught, so the feed stays on screen
     * in every failure case.
     */
    private void processIntent() {
        final Intent intent = getIntent();
        if (intent != null && isFromNoti()) {

            try {
                final NotiBean bean = NotiBean.fromJson(intent.getStringExtra(KEY_NOTI_BEAN));

                final InfoBean info = bean.getInfo();
                if (info == null) {
                    LogUtil.d(TAG, "processIntent: 传入的 info 参数异常");
                } else {

                    // NotiSettings maps the bean's type to the click type that goes into the
                    // notification-click stat.
                    final int clickType = NotiSettings.getClickType(bean.getType());
                    boolean rating = ConfigHelper.getInstance(getResContext()).isRating();
                    InfoflowStats.uploadNotiClick(getResContext(), clickType, bean.getId(), rating);

                    if (info.isVideo()) {
                        VideoDetailActivity.startActivity(getResContext(), InfoFlowConfig.FOR_YOU, info.toString(), getOpenFrom(intent));
                    } else if (info.isNews()) {
                        NewsDetailActivity.startActivity(getResContext(), InfoFlowConfig.FOR_YOU, info.toString(), getOpenFrom(intent));
                    } else {
                        LogUtil.d(TAG, "processIntent: 解析的Info数据类型不支持", info.getType());
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "processIntent: 解析传入的 Intent 时抛出异常", e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pager may have no current view yet, in which case only a log line is written and no
        // page gets focus.
        InfoFlowViewPager vp = mInfoFlowView.getViewPager();
        InfoFlowPageView pageView = vp.getCurrentView();
        if (pageView != null) {
            LogUtil.d("InfoFlowViewPager", "onActivityResume: " + pageView.getInfoPage());
            pageView.onPageFocusChanged(true);
        } else {
            LogUtil.d("InfoFlowViewPager", "onActivityResume: 当前界面不可知");
        }

        // Called after the page gets focus, so AdManager sees the resume once the feed is active
        // again.
        AdManager.getInstance(getResApplicationContext()).onInfoFlowResume();

    }

    @Override
    public void onPause() {
        super.onPause();

        InfoFlowViewPager vp = mInfoFlowView.getViewPager();
        LogUtil.d("InfoFlowViewPager", "onActivityPause: ");

        InfoFlowPageView pageView = vp.getCurrentView();
        if (pageView != null) {
            pageView.onPageFocusChanged(false);
            LogUtil.d("InfoFlowViewPager", "onActivityPause: " + pageView.getInfoPage());
        } else {
            LogUtil.d("InfoFlowViewPager", "onActivityPause: 当前界面不可知");
        }
        // Counts are persisted only for pages shown at least once. They are kept until the next
        // onCreate or onDestroy uploads and clears them.
        InfoFlowConfig configs[] = InfoFlowConfig.values();
        // Values come from each page adapter's running totals, split into primary and secondary
        // shown and click counts, keyed by the config's sender.
        for (InfoFlowConfig config : configs) {
            pageView = vp.getPageView(config);
            if (pageView != null && pageView.hasShownOnce()) {
                ConfigHelper.getInstance(getActivity()).setPendingSlideCount(config.getSender(), pageView.getAdapter().getShownPrimaryCount());
                ConfigHelper.getInstance(getActivity()).setPendingClickCount(config.getSender(), pageView.getAdapter().getClickCount());
                ConfigHelper.getInstance(getActivity()).setPendingSecondarySlideCount(config.getSender(), pageView.getAdapter().getShownSecondaryCount());
                ConfigHelper.getInstance(getActivity()).setPendingSecondaryClickCount(config.getSender(), pageView.getAdapter().getSecondaryClickCount());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.i(TAG, "InfoFlowActivity onDestroy");

        // The view is non-null only after onCreate inflated it. In that case, the counts the last
        // onPause wrote are uploaded and cleared here, so a normal exit leaves nothing for the
        // next onCreate to resend.
        if (mInfoFlowView != null) {
            for (InfoFlowConfig config : InfoFlowConfig.values()) {
                Integer pendingCount;
                pendingCount = ConfigHelper.getInstance(getActivity()).getPendingSlideCount(config.getSender());
                if (pendingCount != null) {
                    InfoflowStats.uploadSlideCount(getActivity(), pendingCount, config.getSender(), 0);
                }

                pendingCount = ConfigHelper.getInstance(getActivity()).getPendingClickCount(config.getSender());
                if (pendingCount != null) {
                    InfoflowStats.uploadClickCount(getActivity(), pendingCount, config.getSender(), 0);
                }

                pendingCount = ConfigHelper.getInstance(getActivity()).getPendingSecondarySlideCount(config.getSender());
                if (pendingCount != null) {
                    InfoflowStats.uploadSlideCount(getActivity(), pendingCount, config.getSender(), 1);
                }

                pendingCount = ConfigHelper.getInstance(getActivity()).getPendingSecondaryClickCount(config.getSender());
                if (pendingCount != null) {
                    InfoflowStats.uploadClickCount(getActivity(), pendingCount, config.getSender(), 1);
                }
            }
            ConfigHelper.getInstance(getActivity()).clearPendingSlideCount();
            ConfigHelper.getInstance(getActivity()).clearPendingClickCount();

            ConfigHelper.getInstance(getActivity()).clearPendingSecondarySlideCount();
            ConfigHelper.getInstance(getActivity()).clearPendingSecondaryClickCount();

            mInfoFlowView = null;
        }

        // The host app's exit callback runs only when the feed was not launched by the client and
        // the callback is enabled in config; Wrappers may return no listener, in which case
        // nothing is called.
        if (!isFromClient() && ConfigHelper.getInstance(getActivity()).isExitCallbackEnabled()) {
            final InfoFlowExistListener listener = Wrappers.getSafe(InfoFlowExistListener.class);
            if (listener != null) {
                listener.onExit(getActivity());

                LogUtil.i(TAG, "callback client page");
            }
        }
        // Helpers are released last, after all stats and the exit callback have used the activity.
        InfoFlowHelper.getInstance(getResContext()).release();
        InfoFlowCleaner.getInstance(getResContext()).release();
    }

    /**
     * Returns true after showing the bring banner or after a first press. It returns false only on
     * a second press within EXIT_INTERVAL, which also sets sFinishExit and uploads the exit.
     * Example: a press at t=5000 with mLastBackTime 0 gives 5000 > 1000, so the toast shows and
     * 5000 is stored; a press at t=5600 gives 600 <= 1000, so the screen exits.
     */
    @Override
    public boolean onBackPressed() {
        boolean exit = true;
        if (isShowBring()) {
            showBringExitView();
        } else {
            long now = System.currentTimeMillis();

            // 判定时间间隔，在间隔内点击两次，直接退出
            if (now - mLastBackTime <= EXIT_INTERVAL) {
                exit = false;
                sFinishExit = true;
                // 上报退出界面
                InfoflowStats.uploadExit(getActivity());
            } else {
                ToastUtil.show(getActivity(), R.string.cl_infoflow_click_twice_to_exit);
                mLastBackTime = now;
            }
        }

        return exit;
    }

    private boolean isShowBring() {
        // Only style 4 creates the manager. With any other style and no manager yet, this returns
        // false, so back presses fall through to the double-press logic.
        if (ConfigHelper.getInstance(getActivity()).getBringStyle() == 4) {
            if (mBringManager == null) {
                mBringManager = new BringManager(getActivity());
            }
        }

        if (mBringManager != null && mBringManager.shouldShow()) {
            mIsShowBring = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the banner overlay and stacks it full-screen over the content with addContentView. It
     * loads the configured material image asynchronously into the banner and wires the banner and
     * close button to one listener. It also records the show time, resets the close count once it
     * reaches 2, and uploads a show event with source 4.
     */
    private void showBringExitView() {
        LogUtil.d(TAG, "showBringExitView");
        final String source = ConfigHelper.getInstance(getActivity()).getBringId();
        mBringExitView = getLayoutInflater().inflate(R.layout.cl_infoflow_bring_exit, null);
        final ImageView bannerImage = (ImageView) mBringExitView.findViewById(R.id.cl_infoflow_banner);
        final TextView closeView = (TextView) mBringExitView.findViewById(R.id.cl_infoflow_close);

        String bringMaterial = ConfigHelper.getInstance(getActivity()).getBringMaterial();
        // With no material configured, the overlay still shows, with an empty banner image.
        if (bringMaterial != null) {
            LogUtil.d(TAG, "bringMaterial = " + bringMaterial);

            if (sScaleConfig == null) {
                // Density is reset before dip2px so the 330x415 dp size converts with this
                // activity's display metrics.
                DrawUtils.resetDensity(getActivity());
                int w = DrawUtils.dip2px(330);
                int h = DrawUtils.dip2px(415);
                sScaleConfig = new AsyncImageLoader.ImageScaleConfig(w, h, true);
            }
            // The callback writes into the captured bannerImage, so a load that finishes after the
            // overlay was dismissed lands on a view that is no longer shown.
            AsyncImageManager.getInstance(getActivity()).loadImage(null, bringMaterial, sScaleConfig, null, new AsyncImageLoader.SimpleImageLoadResultCallBack() {
                @Override
                public void imageLoadSuccess(String imageUrl, Bitmap bitmap, String requestType) {
                    bannerImage.setImageBitmap(bitmap);
                }
            });
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing increments the stored close count, while tapping the banner resets it to
                // 0 and notifies the bring manager; both paths then hide the overlay.
                if (v == closeView) {
                    // close按钮
                    int closeCount = BannerRecordManager.getInstance(getActivity()).getCloseCount();
                    BannerRecordManager.getInstance(getActivity()).setCloseCount(closeCount + 1);
                    // 上报banner点击关闭按钮次数
                    InfoflowStats.uploadBannerClose(getActivity(), source, 4);
                } else {
                    mBringManager.onBannerClicked();
                    // 重置关闭次数
                    BannerRecordManager.getInstance(getActivity()).setCloseCount(0);
                    // 上报点击banner次数
                    InfoflowStats.uploadBannerClick(getActivity(), source, 4);
                }

                // The overlay is set to GONE rather than removed, so it stays in the view
                // hierarchy until the activity ends.
                mBringExitView.setVisibility(View.GONE);
                mBringExitView = null;
            }
        };

        bannerImage.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addContentView(mBringExitView, params);

        mIsShowBring = false;

        BannerRecordManager.getInstance(getActivity()).setLastShowTime(System.currentTimeMillis());
        // 关闭次数达到两次时重置为0
        if (BannerRecordManager.getInstance(getActivity()).getCloseCount() >= 2) {
            BannerRecordManager.getInstance(getActivity()).setCloseCount(0);
        }

        // 上报显示banner
        InfoflowStats.uploadBannerShow(getActivity(), source, 4);
    }

    /**
     * Shows a translucent, no-title confirmation dialog that can appear over the lock screen. A
     * tap on the dialog root or on stay dismisses it. The no-more-reminders row toggles its check
     * mark and stores the opposite as the exit-alert setting. Leave sets sFinishExit, uploads the
     * exit and finishes the activity.
     */
    private void showAskLeaveDialog() {

        final Dialog dialog = new Dialog(ActivityUtil.getThemedContext(getActivity()), android.R.style.Theme_Translucent_NoTitleBar);

        final Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        final View dialogView = getLayoutInflater().inflate(R.layout.cl_infoflow_exit_alert, null, false);

        final View noMoreContainer = dialogView.findViewById(R.id.cl_inflfow_exit_no_more_reminded_container);
        final View checkView = dialogView.findViewById(R.id.cl_inflflow_exit_no_more_reminded_check);
        final View stayButton = dialogView.findViewById(R.id.cl_infoflow_dlg_btn_stay);
        final View leaveButton = dialogView.findViewById(R.id.cl_infoflow_dlg_btn_leave);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == dialogView || v == stayButton) {
                    dialog.dismiss();
                } else if (v == noMoreContainer) {
                    boolean isSelected = !checkView.isSelected();
                    checkView.setSelected(isSelected);
                    // A selected check means "don't remind again", so the stored exit-alert flag
                    // is its inverse.
                    ConfigHelper.getInstance(getActivity()).setExitAlertEnabled(!isSelected);

                } else if (v == leaveButton) {
                    dialog.dismiss();
                    sFinishExit = true;
                    // 上报退出
                    InfoflowStats.uploadExit(getActivity());
                    finish();
                }
            }
        };

        dialogView.setOnClickListener(listener);
        noMoreContainer.setOnClickListener(listener);
        stayButton.setOnClickListener(listener);
        leaveButton.setOnClickListener(listener);

        dialog.setContentView(dialogView);
        // Errors from showing the dialog, for example when the window can no longer take one, are
        // caught and only printed, so the activity keeps running.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
