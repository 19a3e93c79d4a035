/*
 * Sets up process-wide services at app start. attachBaseContext runs first: it installs MultiDex,
 * builds a two-process daemon configuration from the local MainService/MainReceiver and
 * DaemonService/DaemonReceiver pairs, starts the daemon thread and force-enables the boot receiver
 * component. onCreate then stores the static instance, passes consent and statistics settings to
 * their SDKs, and defers lifecycle callbacks and NetworkManager start to a consent callback. Each
 * non-null intent started through the application context gets FLAG_ACTIVITY_NEW_TASK.
 */
package com.ralvadex.logoguessing.quiz;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.daemon.receiver.BootCompleteReceiver;
import com.cs.bd.infoflow.sdk.InfoFlowSdk;
import com.cs.bd.infoflow.sdk.core.SdkParams;
import com.cs.bd.infoflow.sdk.core.wrapper.IInitHelper;
import com.cs.statistic.StatisticsManager;
import com.ralvadex.logoguessing.quiz.daemon.DaemonReceiver;
import com.ralvadex.logoguessing.quiz.daemon.DaemonService;
import com.ralvadex.logoguessing.quiz.daemon.MainReceiver;
import com.ralvadex.logoguessing.quiz.daemon.MainService;
import com.ralvadex.logoguessing.quiz.mini.MiniActivity;
import com.ralvadex.logoguessing.quiz.utils.AppUtils;

/**
 * Application类
 */
public class GameApplication extends Application implements IInitHelper {

    /**
     * Set in onCreate. getAppContext dereferences it, so it throws NullPointerException if called
     * before onCreate has run; NetworkConnectReceiver depends on this.
     */
    public static Application application;

    /**
     * Passed to the statistics SDK as the activities excluded from application-state statistics.
     */
    private static final Class[] ignoredActivities = new Class[]{MiniActivity.class};

    public static Context getAppContext() {
        return application.getApplicationContext();
    }

    public static Application getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code reached later in onCreate can use getAppContext and
        // getInstance.
        application = this;

        com.fungame.advertisingsdk.config.TestConfig.setTestMode(false);

        // GDPR配置
        com.cs.bd.gdpr.core.c_2 config = new com.cs.bd.gdpr.core.c_2();
        // parseInt throws NumberFormatException if the cid resource is not a plain integer, which
        // would fail app startup.
        config.a = Integer.parseInt(getString(R.string.cfg_commerce_cid));
        config.c = true;
        if (AppUtils.isGdprExempt(this)) {
            config.b = false;
        } else {
            config.b = true;
        }
        config.d = false;
        com.cs.bd.gdpr.a.a_2.i().a(this, config);

        // 初始化BuyChannel
        BuyChannelApi.preInit(true, this);

        // The same channel string is used for statistics here and for the info-flow SDK in
        // initInfoFlow.
        final String channel = AppUtils.getAppChannel(this);
        String cfg_commerce_channel = getResources().getString(R.string.cfg_commerce_channel);
        final String BUILD_TYPE_OFFICIAL = "com.ralvadex.logoguessing.quiz.staticsdkprovider";
        StatisticsManager.initBasicInfo(channel,
                cfg_commerce_channel, BUILD_TYPE_OFFICIAL);

        // 屏蔽MiniActivity的场景打点
        StatisticsManager.enableApplicationStateStatistic(this, null, ignoredActivities);

        StatisticsManager.getInstance(this).setJobSchedulerEnable(true);
        StatisticsManager.getInstance(this).enableLog(false);

        // Lifecycle callbacks and NetworkManager start happen only inside this callback. When the
        // flag is true they are skipped unless the second query on the same object returns true;
        // when it is false they always run.
        com.cs.bd.gdpr.a.a_2.i().a(new com.cs.bd.gdpr.core.a_2.b_2() {
            @Override
            public final void a(boolean needsConsent) {
                if (needsConsent) {
                    if (!com.cs.bd.gdpr.a.a_2.i().b()) {
                        return;
                    }
                }
                registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
                // UnityPlayerActivity.initSdks also calls NetworkManager.init, so both paths start
                // it.
                NetworkManager.getInstance().init();
            }
        });
    }

    /** The info-flow SDK's host hook: sets it up with the app's settings. */
    @Override
    public void initInfoFlow() {
        SdkParams params = new SdkParams();
        // The cid is passed as the raw resource string here, while onCreate parses the same
        // resource as an integer.
        params.cid = getString(R.string.cfg_commerce_cid);
        params.channel = AppUtils.getAppChannel(this);
        params.abUrl = getString(R.string.cl_infoflow_ab_url);
        params.feedUrl = getString(R.string.cl_infoflow_feed_url);
        InfoFlowSdk.getInstance(this).setup(params);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before classes from secondary dex
        // files are loaded, which is why the daemon setup follows it.
        MultiDex.install(this);

        // 配置守护进程
        com.cs.bd.daemon.a_2 daemonClient = com.cs.bd.daemon.a_2.a();
        // Both descriptors use this package. The second process name adds the :daemonprocess
        // suffix, so the two service/receiver pairs are configured for separate processes.
        com.cs.bd.daemon.b_2.a_2 persistentProcess = new com.cs.bd.daemon.b_2.a_2(getPackageName(),
                MainService.class.getCanonicalName(), MainReceiver.class.getCanonicalName());
        com.cs.bd.daemon.b_2.a_2 daemonProcess = new com.cs.bd.daemon.b_2.a_2(getPackageName() + ":daemonprocess",
                DaemonService.class.getCanonicalName(), DaemonReceiver.class.getCanonicalName());
        com.cs.bd.daemon.b_2 daemonConfig = new com.cs.bd.daemon.b_2(persistentProcess, daemonProcess);
        daemonClient.b = daemonConfig;
        if (com.cs.bd.daemon.e.c_2.a) {
            String.format("DaemonClient::init-->{persistent:%s}, {daemon:%s}",
                    daemonConfig.a.toString(), daemonConfig.b.toString());
            com.cs.bd.daemon.e.c_2.b();
        }

        // 初始化守护进程管理器
        com.cs.bd.daemon.a_2 daemonStarter = com.cs.bd.daemon.a_2.a();
        daemonStarter.a = this;
        new com.cs.bd.daemon.a_2$1(daemonStarter).start();

        // BootCompleteReceiver and then the whole application are set to the enabled state.
        // DONT_KILL_APP keeps the running process alive through the change, and failures are only
        // printed.
        String className = BootCompleteReceiver.class.getName();
        PackageManager pm = getPackageManager();
        ComponentName component = new ComponentName(getPackageName(),
                className);
        try {
            pm.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setApplicationEnabledSetting(getPackageName(),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivity(Intent intent) {

        if (intent != null) {
            // Starting an activity from a non-activity context such as the Application needs
            // NEW_TASK; the platform can throw AndroidRuntimeException without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent != null) {
                ComponentName componentName = intent.getComponent();
                if (componentName != null) {
                    String className = componentName.getClassName();
                    // Only the AdMob AdActivity, matched by exact class name, also gets CLEAR_TOP.
                    // If an instance already exists in the task, the activities above it are
                    // cleared.
                    if (TextUtils.equals(className, "com.google.android.gms.ads.AdActivity")) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
            }
        }
        // A null intent still reaches super.startActivity unchanged.
        super.startActivity(intent);
    }
}
