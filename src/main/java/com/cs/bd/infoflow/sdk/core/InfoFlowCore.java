/*
 * Runs the info-flow engine once the SDK has registered its helpers in Wrappers. The constructor
 * takes the Application and host context from the IEnvHelper wrapper and binds the stats config
 * provider to ConfigHelper. init then moves to a background thread, takes a file lock, asks
 * ILockHelper whether showing is allowed and applies test settings from the lock file's
 * properties; back on the main thread it sets up the edge receiver, notifications, the AB alarm
 * and a network receiver. checkConfig fetches remote AB config, throttled by the last saved
 * success time and the last attempt time, with at most one request in flight. The switch setters
 * write ConfigHelper and refresh the info-flow edge directly.
 */
package com.cs.bd.infoflow.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.NetUtil;
import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.ad.AdFormat;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.helper.LockFile;
import com.cs.bd.infoflow.sdk.core.modules.EdgeManager;
import com.cs.bd.infoflow.sdk.core.modules.EdgeType;
import com.cs.bd.infoflow.sdk.core.modules.InfoFlowEdge;
import com.cs.bd.infoflow.sdk.core.noti.NotiSettings;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtil;
import com.cs.bd.infoflow.sdk.core.util.AppInitializer;
import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;
import com.cs.bd.infoflow.sdk.core.util.JsonParser;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.util.NetworkReceiver;
import com.cs.bd.infoflow.sdk.core.wrapper.IAbHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.IInitHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.ILockHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class InfoFlowCore {
    public static final String TAG = "InfoFlowCore";
    private static volatile InfoFlowCore instance = null;
    private static final String AB_ID = "339";
    private static final long AB_REQUEST_INTERVAL = TimeUnit.HOURS.toMillis(8L);
    private static final long REQUEST_DELAY = TimeUnit.SECONDS.toMillis(60L);


    /**
     * If no instance exists and the host's base context implements IInitHelper, its initInfoFlow
     * is called to rebuild the SDK, and any throwable is logged and swallowed. Returns true only
     * if an instance exists afterwards and Wrappers is not empty.
     */
    public static boolean autoInit(@Nullable Context context) { // 尝试通过宿主 Context 自动重新初始化SDK
        if (instance == null) {
            LogUtil.d(TAG, "autoInit: 当前 instance 为空, context:", context);
            Context raw = ActivityUtil.getBaseContext(context);
            if (raw instanceof IInitHelper) {
                LogUtil.d(TAG, "autoInit: 尝试自动重新初始化信息流SDK,context:", raw);
                IInitHelper ih = (IInitHelper) raw;
                try {
                    ih.initInfoFlow();
                    LogUtil.d(TAG, "autoInit: 成功调用initInfoFlow");
                } catch (Throwable t) {
                    LogUtil.e(TAG, "autoInit: 尝试自动重新初始化发生异常：", t);
                }
            } else {
                LogUtil.d(TAG, "autoInit: Context 不是 IInitHelper 实例，无法初始化");
            }
        }
        if (instance == null) {
            LogUtil.d(TAG, "autoInit: 尝试自动重新初始化信息流失败");
        }
        return instance != null && !Wrappers.isEmpty();
    }

    /**
     * Lazy double-checked singleton; the first call must come after IEnvHelper is in Wrappers,
     * since the constructor reads it.
     */
    public static InfoFlowCore getInstance() {
        if (instance == null) {
            synchronized (InfoFlowCore.class) {
                if (instance == null) {
                    instance = new InfoFlowCore();
                }
            }
        }
        return instance;
    }

    /**
     * Set on the first run of init's background task, before the file lock is tried, so later init
     * calls return at once even if that lock failed.
     */
    private volatile boolean mIsOnceTryLock = false;

    protected final Application mApp;
    protected final Context mHostContext;
    private final InfoFlowEdge mInfoFlowEdge;
    private final ConfigHelper mConfig;

    private InfoFlowCore() {
        IEnvHelper env = Wrappers.get(IEnvHelper.class);
        mApp = env.getApplication();
        mHostContext = env.getHostContext();
        AppInitializer.init(mApp);
        // The cast relies on INFO_FLOW's getImpl returning an InfoFlowEdge.
        mInfoFlowEdge = (InfoFlowEdge) EdgeType.INFO_FLOW.getImpl(mHostContext);
        mConfig = ConfigHelper.getInstance(mHostContext);

        // 为统计提供渠道与信息流开关信息
        InfoflowStats.setConfigProvider(new InfoflowStats.ConfigProvider() {
            @Override
            public final String getChannel() {
                return mConfig.getChannel();
            }

            @Override
            public final boolean isInfoFlowEnabled() {
                return mConfig.isInfoFlowEnabled();
            }
        });
    }

    public final void init() {
        // init returns at once. The lock and property work runs on the executor thread, and the
        // receiver and alarm setup is then posted to the main thread.
        CustomThreadExecutorProxy.getInstance().execute(new Runnable() {// 保证初始化流程不会阻塞主线程
            @Override
            public final synchronized void run() {
                if (mIsOnceTryLock) { // 仅允许执行一次，不允许其他线程重复执行
                    LogUtil.d(TAG, "init: 此时已上锁过，不再操作");
                    return;
                }
                mIsOnceTryLock = true;
                LogUtil.d(TAG, "init: 准备上锁文件");
                LockFile lockFile = LockFile.getInstance(mHostContext);
                // When the lock can't be taken, init stops here and leaves the core without edge
                // receiver, notifications or alarm; because the flag is already set, later init
                // calls won't retry.
                if (!lockFile.tryLock()) {
                    LogUtil.d(TAG,
                            "init: 文件锁上锁失败，可能有上一版本的信息流正在主进程执行，忽略此次调用");
                    return;
                }
                LogUtil.d(TAG, "init: 文件锁上锁成功");
                ILockHelper lock = Wrappers.get(ILockHelper.class);
                if (!lock.checkCanShow(lockFile)) {
                    LogUtil.d(TAG, "init: 判定当前状态被禁用，终止展示");
                    return;
                }

                // Missing or unparsable values become -1, and only positive ids are applied; for
                // example push_test_ad_id "0" is ignored.
                int pushTestAdId = CollectionUtils.parseInt((String) lockFile.getProperties().get("push_test_ad_id"), -1); // 外部推送测试广告id
                if (pushTestAdId > 0) {
                    LogUtil.d(TAG, "init: 本地配置了外部推送测试广告id:" + pushTestAdId);
                    AdFormat.setPushTestAdId(pushTestAdId);
                }
                int innerTestAdId = CollectionUtils.parseInt((String) lockFile.getProperties().get("inner_test_ad_id"), -1); // 内部测试广告id
                if (innerTestAdId > 0) {
                    LogUtil.d(TAG, "init: 本地配置了内部测试广告id：" + innerTestAdId);
                    AdFormat.setInnerTestAdId(innerTestAdId);
                }
                if (Boolean.TRUE.toString().equals(lockFile.getProperties().get("infinite_out_push"))) {
                    LogUtil.d(TAG, "init: 无线次数推送开关启用");
                }
                // Kept as a final local so the network callback below can pass it to NotiSettings
                // each time the network comes back.
                final boolean useMinuteAsHour = CollectionUtils.parseBoolean((String) lockFile.getProperties().get("use_push_ab_hour_as_mintue")); // 推送 AB 中以分钟代替小时
                if (useMinuteAsHour) {
                    LogUtil.d(TAG, "init: 启用推送通知 AB 中以分钟代替小时的逻辑");
                }

                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        LogUtil.d(TAG, "init: 执行其他初始化");
                        initEdge();
                        initNoti();
                        initConfigAlarm();
                        new NetworkReceiver() {
                            @Override
                            public final void onNetworkAvailable() {
                                super.onNetworkAvailable();
                                // Each time the network becomes available the throttled check is
                                // retried, so a start-up check skipped for lack of network runs
                                // later.
                                checkConfig(false);
                                NotiSettings.getInstance(mHostContext)
                                        .setUseMinuteAsHour(useMinuteAsHour)
                                        .refresh();
                            }
                        }.register(mHostContext);
                    }
                });
            }
        });
    }

    /**
     * Works out the first alarm delay from the last successful AB time so checks keep an 8-hour
     * rhythm across restarts: with the last success 3h ago, delay = 8h − 3h = 5h; if it was over
     * 8h ago, the delay is a full 8h. Both branches also call checkConfig(false) now, and its own
     * throttle decides whether a request goes out.
     */
    private void initConfigAlarm() {
        LogUtil.d(TAG, "initConfigAlarm: ");
        long interval = AB_REQUEST_INTERVAL; // 间隔

        long lastAbRequestTime = mConfig.getLastAbRequestTime();
        long currentTimeMillis = System.currentTimeMillis();
        long delay = currentTimeMillis - lastAbRequestTime;
        if (delay > interval) {
            checkConfig(false); // 打开时若超过8小时无请求，立即发起
            delay = interval;
        } else {
            delay = interval - delay;
            checkConfig(false);
        }
        LogUtil.i(TAG, "请求时机：上次：" + lastAbRequestTime + ",当前：" + currentTimeMillis + "，间隔：" + (currentTimeMillis - lastAbRequestTime));

        // Keeps the repeating alarm from being registered twice within this core instance.
        if (!mHasInitAlarmTask) {
            LogUtil.i(TAG, "闹钟初始化操作");
            CustomAlarmManager.getInstance(mHostContext).getAlarm("InfoFlowSdk")
                    .alarmRepeat(ALARM_REQUEST_AB, delay, interval, true, new CustomAlarm.OnAlarmListener() {
                @Override
                public final void onAlarm(int action) {
                    // Only the ALARM_REQUEST_AB action triggers a check; any other action is
                    // ignored.
                    switch (action) {
                        case ALARM_REQUEST_AB:
                            checkConfig(false); // 每8小时检查一次远程config开关
                            break;
                        default:
                            break;
                    }
                }
            });
            mHasInitAlarmTask = true;
        }
    }

    private static final int ALARM_REQUEST_AB = 12;

    private boolean mHasInitAlarmTask = false;

    /**
     * In-memory time of the last attempt, 0 for a new core instance; it spaces non-forced checks
     * at least 60 seconds apart.
     */
    private long mLastRequestTime;
    /**
     * Non-null while an AB request runs. It is cleared on success, and on failure through
     * onException, which onFinish also calls, so a failed request doesn't block the next one.
     */
    private volatile IAbHelper.IAbHandler mRequestingAb;

    /**
     * Unforced calls go ahead only if the last saved success is at least 8 hours old and the last
     * attempt at least 60 seconds ago; for example, a success 9h ago with an attempt 30s ago is
     * still blocked. Forced calls skip both checks, but no call bypasses the network check or the
     * in-flight guard.
     */
    public final void checkConfig(boolean force) {
        if (!NetUtil.isNetWorkAvailable(mHostContext)) {
            LogUtil.d(TAG, "checkConfig: 当前网络状态不良，不发起ab请求");
            return;
        }
        long now = System.currentTimeMillis();
        long lastRequestTime = mConfig.getLastAbRequestTime();
        if (!force) {
            if (now - lastRequestTime < AB_REQUEST_INTERVAL) { // 未达到AB请求间隔
                LogUtil.d(TAG, "checkConfig: 距离上次成功请求未超过8个小时，屏蔽请求");
                return;
            }
            if (now - mLastRequestTime < REQUEST_DELAY) { //防止频繁连续检查AB开关请求
                LogUtil.d(TAG, "checkConfig: 距离上次请求未超过10秒，屏蔽频繁的请求");
                return ;
            }
        }
        if (mRequestingAb == null) {
            LogUtil.d(TAG, "checkConfig: 发起新请求");
            // The attempt time is recorded before the request starts, so a failing request still
            // holds off unforced retries for 60 seconds.
            mLastRequestTime = now;
            mRequestingAb = Wrappers.get(IAbHelper.class)
                    .newHandler(mHostContext, AB_ID, new IAbHelper.IAbCallback() {
                        @Override
                        public final void onFinish(String bid, String jsonStr) {
                            JSONObject jsonObject = JsonParser.parse(jsonStr);
                            // Only a parsed object whose status is 200 counts as success. A
                            // missing status reads as -1, and any other outcome goes to
                            // onException with code 0.
                            if (jsonObject != null && jsonObject.optInt("status", -1) == 200) {
                                mRequestingAb = null;
                                LogUtil.d(TAG, "onFinish: 成功请求到 ab:" + jsonStr);
                                // 更新远程记录
                                boolean enable = mConfig.updateAbConfig(jsonObject);
                                // The success time is saved only here, so failed requests don't
                                // restart the 8-hour wait.
                                mConfig.saveAbRequestTime(System.currentTimeMillis());
                                // 更新远程开关
                                EdgeManager.getInstance(mHostContext).getCurrentType();
                                // 更新外部推送开关
                                NotiSettings.getInstance(mHostContext).refresh();
                                LogUtil.d(TAG, "onFinish: 当前 ab 能否开启信息流：", enable);
                                InfoflowStats.setAbResult(mHostContext, true, enable);

                            } else {
                                LogUtil.d(TAG, "onFinish: 下发的 JsonStr 为空或者 null，或者其返回码不为 200，判定成失败，原始数据：", jsonStr);
                                onException(AB_ID, 0);
                            }
                        }

                        @Override
                        public final void onException(String bid, int code) {
                            LogUtil.d(TAG, "onException: 请求ab发生异常" + ":bid = " + bid + ",reason=" + code);
                            mRequestingAb = null;
                            InfoflowStats.setAbResult(mHostContext, false, false);
                        }
                    });
            mRequestingAb.start();
        } else {
            LogUtil.d(TAG, "checkConfig: 当前正在请求ab，忽略此次操作");
        }
    }

    /**
     * The receiver shows the current edge for any intent, including a null one; only the
     * ACTION_FORCE_HIDE_EDGE action hides it.
     */
    private void initEdge() {
        LogUtil.d(TAG, "initEdge: ");
        new InfoFlowReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String action = intent != null ? intent.getAction() : null;
                boolean show = !ACTION_FORCE_HIDE_EDGE.equals(action);
                EdgeManager em = EdgeManager.getInstance(mHostContext);
                EdgeType edgeType = em.getCurrentType();
                edgeType.getImpl(mHostContext).setVisible(show);
            }
        }.register(mHostContext);
        EdgeManager em = EdgeManager.getInstance(mHostContext);
        em.getCurrentType();
    }

    private void initNoti() {
        NotiSettings.getInstance(mHostContext).refresh();
    }

    public static int getSdkVersionCode() {
        return 7;
    }

    public static String getSdkVersionName() {
        return "1.5";
    }

    /**
     * 设置外部推送悬浮入口的启用状态
     *
     * @return 用户未曾手动切换过信息流开关时为true，否则无法设置，返回false
     */
    public final boolean setUserSwitchEnable(boolean enable) {
        // Returns whether the user has never changed the switch, even when nothing is written. For
        // example, with can=true and the stored value already equal to enable, the method returns
        // true without changing anything.
        boolean can = !ConfigHelper.getInstance(mHostContext).hasUserChangedSwitch(); // 返回值标识当前用户是否有权修改
        if (can && ConfigHelper.getInstance(mHostContext).getUserSwitchEnable() != enable) {
            LogUtil.d(TAG, "setUserSwitchEnable: 设置外部推送悬浮入口启用状态为：", enable);
            ConfigHelper.getInstance(mHostContext).setUserSwitchEnable(enable);
            // 此时刷新主控，无需等待AB
            EdgeManager manager = EdgeManager.getInstance(mHostContext);
            if (manager != null) {
                EdgeType type = manager.getCurrentType();
                // Only an info-flow edge is refreshed; when another edge type is current, no
                // refresh happens here.
                if (type == EdgeType.INFO_FLOW) {
                    InfoFlowEdge edge = (InfoFlowEdge) type.getImpl(mHostContext);
                    edge.refresh();
                }
            }
        } else if (!can) {
            LogUtil.d(TAG, "setUserSwitchEnable: 用户曾经手动切换过状态，忽略本次调用");
        } else {
            LogUtil.d(TAG, "setUserSwitchEnable: 当前状态已经是:", enable, "无需处理");
        }
        return can;
    }

    /**
     * 强制设置外部推送悬浮入口的启用状态
     */
    public final void forceUserSwitchEnable(boolean enable) {
        // Same write and refresh as setUserSwitchEnable, but without the user-changed check, and
        // nothing is returned.
        if (ConfigHelper.getInstance(mHostContext).getUserSwitchEnable() != enable) {
            LogUtil.d(TAG, "forceUserSwitchEnable: 设置外部推送悬浮入口启用状态为：", enable);
            ConfigHelper.getInstance(mHostContext).setUserSwitchEnable(enable);
            // 此时刷新主控，无需等待AB
            EdgeManager manager = EdgeManager.getInstance(mHostContext);
            if (manager != null) {
                EdgeType type = manager.getCurrentType();
                if (type == EdgeType.INFO_FLOW) {
                    InfoFlowEdge edge = (InfoFlowEdge) type.getImpl(mHostContext);
                    edge.refresh();
                }
            }
        } else {
            LogUtil.d(TAG, "forceUserSwitchEnable: 当前状态已经是：", enable, "无需处理");
        }
    }

    /**
     * 设置信息流广告是否启用
     */
    public final void setAdEnable(boolean enable) {
        // Only the stored flag is written; unlike the switch setters, nothing is refreshed here.
        LogUtil.d(TAG, "setAdEnable: 设置信息流广告启用状态为：", enable);
        ConfigHelper.getInstance(mHostContext).setAdEnabled(enable);
    }
}
