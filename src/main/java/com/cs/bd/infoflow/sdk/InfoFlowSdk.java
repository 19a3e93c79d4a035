/*
 * Public entry point a host app uses to start and control the info-flow feature. getInstance
 * builds one process-wide instance bound to the Application. setup then, only in the main process
 * and only once, builds the environment, statistic, AB, ad and lock helpers, registers them in
 * Wrappers, and creates and inits the InfoFlowCore. Later setup calls and performParamsChanged
 * push new params into the existing EnvHelper and force a config check. The control methods
 * forward to the core only after setup has created it, while the read methods go straight to
 * ConfigHelper and answer before setup as well.
 */
package com.cs.bd.infoflow.sdk;

import android.app.Application;
import android.content.Context;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.modules.EdgeType;
import com.cs.bd.infoflow.sdk.core.SdkParams;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtil;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.util.ProcessUtil;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowActivity;
import com.cs.bd.infoflow.sdk.core.wrapper.IActivityAvoidHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.InfoFlowExistListener;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.impl.AbHelper;
import com.cs.bd.infoflow.sdk.impl.EnvHelper;
import com.cs.bd.infoflow.sdk.impl.LockHelper;
import com.cs.bd.infoflow.sdk.impl.StatisticHelper;
import com.cs.bd.infoflow.sdk.impl.ad.AdHelper;

public class InfoFlowSdk {
    public static final String TAG = "InfoFlowSdk";

    // 要求全局保持唯一实例
    private static volatile InfoFlowSdk instance = null;

    /**
     * Non-null only after setup has run in the main process; volatile so the unlocked null checks
     * in setup and isSetup see the value written inside the lock.
     */
    private volatile InfoFlowCore mCore;
    private final Context mContext;
    private final Application mApp;
    private EnvHelper mEnvHelper;

    /**
     * Helper, that provide api to interact with them.
     */
    private AbHelper mAbHelper;
    /**
     * Like mEnvHelper and the other helpers, set only inside setup and null until then, so each
     * use sits behind isSetup.
     */
    private AdHelper mAdHelper;
    private LockHelper mLockHelper;
    private StatisticHelper mStatisticHelper;

    /**
     * 是否是主进程
     */
    private final boolean isMainProcess;

    /**
     * The main-process flag is computed once here; setup skips core creation whenever it is false.
     */
    private InfoFlowSdk(Application app, Context context) {
        mApp = app;
        mContext = context;
        isMainProcess = ProcessUtil.isMainProcess(mContext);
    }

    /**
     * 获取唯一实例
     *
     * @param context context，如果是被外部宿主应用引用，则应调用{@link android.content.Context#getApplicationContext()}传入
     */
    public static InfoFlowSdk getInstance(Context context) {
        // Double-checked creation: the Application is found by unwrapping the application context
        // to its base context and taking that context's application context. If the result is not
        // an Application, an IllegalStateException is thrown and no instance is stored, so a later
        // call tries again.
        if (instance == null) {
            synchronized (InfoFlowSdk.class) {
                if (instance == null) { // Double check
                    Context appContext = context.getApplicationContext();
                    Application application = null;
                    Context baseContext = ActivityUtil.getBaseContext(appContext);
                    if (baseContext != null) {
                        baseContext = baseContext.getApplicationContext();
                    }
                    if (baseContext instanceof Application) {
                        application = (Application) baseContext;
                    }
                    if (application == null) {
                        throw new IllegalStateException("Unable to get Application from " + appContext);
                    }
                    instance = new InfoFlowSdk(application, appContext);
                }
            }
        }
        return instance;
    }

    public InfoFlowSdk setup(SdkParams params) {
        // Debug logging and the ad test server are applied on every call and in any process,
        // before the one-time init.
        LogUtil.setDebug(params.debug);
        AdSdkApi.setTestServer(params.testServer);
        // In a non-main process mCore stays null, so neither branch runs and only the two settings
        // above take effect.
        if (mCore == null && isMainProcess) {
            synchronized (this) { // Double check.
                if (mCore == null) {
                    LogUtil.d(TAG, "setup: 初始化信息流SDK：" + params);
                    // 设置需要的环境
                    mEnvHelper = new EnvHelper(mApp, mContext, params);
                    String version = getSdkVersionCode();
                    mStatisticHelper = new StatisticHelper(version);
                    mAbHelper = new AbHelper();
                    mAdHelper = new AdHelper();
                    mLockHelper = new LockHelper(mContext);
                    mLockHelper.setNeedStatistic(mEnvHelper.getCID(), null, 0);

                    // Helpers must be registered before InfoFlowCore is created, because its
                    // constructor reads IEnvHelper from Wrappers and its init reads ILockHelper.
                    Wrappers.set(mEnvHelper);
                    Wrappers.set(mStatisticHelper);
                    Wrappers.set(mAbHelper);
                    Wrappers.set(mAdHelper);
                    Wrappers.set(mLockHelper);
                    AdSdkApi.setTestServer(params.testServer);

                    // init runs the core's start-up on a background thread, so setup returns
                    // before that work finishes.
                    mCore = InfoFlowCore.getInstance();
                    mCore.init();
                }
            }
        } else if (mCore != null) {
            // A repeated setup once the core exists is handled as a params change.
            performParamsChanged(params);
        }
        return this;
    }

    /**
     * 参数变更，重新初始化信息流SDK环境
     *
     * @param params 新的信息流参数。注意：若新的参数尚未setup调用则不生效。
     */
    public void performParamsChanged(SdkParams params) {
        // Before setup this does nothing, so the params passed here are dropped rather than kept
        // for later.
        if (isSetup()) {
            LogUtil.setDebug(params.debug);
            AdSdkApi.setTestServer(params.testServer);
            LogUtil.d(TAG, "performBuyChannelChanged: 参数发生变化，重新初始化信息流SDK:" + params);
            mEnvHelper.setParams(params);
            // force=true skips checkConfig's 8-hour and 60-second throttles, but the request still
            // needs a network and no AB request already running.
            mCore.checkConfig(true);
        }
    }

    public boolean isSetup() {
        return mCore != null;
    }

    public String getSdkVersionCode() {
        // With the core's version name "1.5" this returns "BD1.5".
        return "BD" + InfoFlowCore.getSdkVersionName();
    }

    /**
     * 打开信息流界面，必须在setup调用之后，否则打开无效
     *
     * @param context 要打开信息流的宿主组件
     */
    public void open(Context context) {
        if (isSetup()) {
            InfoFlowActivity.startActivity(context, true);
        }
    }

    public void setInfoFlowExistListener(InfoFlowExistListener listener) {
        // Registered without an isSetup check, so the listener can be set before setup.
        Wrappers.set(listener);
    }

    public void setActivityAvoid(IActivityAvoidHelper helper) {
        Wrappers.set(helper);
    }

    /**
     * 设置外部推送悬浮入口的启用状态
     * @return 用户未曾手动切换过信息流开关时为true，否则无法设置，返回false
     */
    public boolean setUserSwitchEnable(boolean enable) {
        if (isSetup()) { // 这个判断一定要
            // Before setup this returns false, the same value as when the user has already
            // switched manually.
            return mCore.setUserSwitchEnable(enable);
        }
        return false;
    }

    /**
     * 忽略用户是否手动切换过，强制设置外部推送悬浮入口的启用状态
     */
    public void forceUserSwitchEnable(boolean enable) {
        if (isSetup()) { // 这个判断一定要
            mCore.forceUserSwitchEnable(enable);
        }
    }

    /**
     * 设置信息流广告是否启用
     */
    public void setAdEnable(boolean enable) {
        if (isSetup()) { // 这个判断一定要
            mCore.setAdEnable(enable);
        }
    }

    /**
     * 外部推送悬浮入口是否启用
     */
    public boolean isUserSwitchEnable() {
        // Read from ConfigHelper without an isSetup check, so this and the getters below answer
        // before setup too.
        return ConfigHelper.getInstance(mContext).getUserSwitchEnable();
    }

    /**
     * 用户是否曾经手动更改过信息流开关
     */
    public boolean isUserOnceChangedInfoFlowSwitch() {
        return ConfigHelper.getInstance(mContext).hasUserChangedSwitch();
    }

    /**
     * 信息流广告是否启用
     */
    public boolean isAdEnable() {
        return ConfigHelper.getInstance(mContext).isAdEnabled();
    }

    /**
     * 远程开关当前是否指定为信息流
     */
    public boolean isRemoteSwitchEnable() {
        // Compares the stored remote switch type with INFO_FLOW's ordinal, so the result depends
        // on EdgeType's declaration order.
        return ConfigHelper.getInstance(mContext).getRemoteSwitchType() == EdgeType.INFO_FLOW.ordinal();
    }

}
