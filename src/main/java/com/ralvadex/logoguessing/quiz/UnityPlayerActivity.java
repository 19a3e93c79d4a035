/*
 * The game's main screen: it hosts a UnityPlayer view and forwards lifecycle, focus,
 * configuration, memory and input events to it. It also drives several ad, statistics and config
 * SDKs. onCreate registers a UnityEventObserver keyed by the class's simple name and calls
 * initSdks from a consent callback only when that callback's flag is false. initSdks runs once per
 * instance and sets up networking, server time, ads, push-click tracking and the connectivity
 * receiver. The lifecycle methods also drive the AdController singleton held in adManager, which
 * stays null until initSdks, so the ad steps are skipped before then.
 */
package com.ralvadex.logoguessing.quiz;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.annotation.NonNull;

import com.android.volley.toolbox.JsonObjectRequest;
import com.applovin.sdk.AppLovinSdk;
import com.ralvadex.logoguessing.quiz.ad.AdController;
import com.ralvadex.logoguessing.quiz.statistic.EventTracker;
import com.ralvadex.logoguessing.quiz.statistic.StatisticReporter;
import com.ralvadex.logoguessing.quiz.unityevent.UnityEventHandler;
import com.ralvadex.logoguessing.quiz.unityevent.UnityEventObserver;
import com.ralvadex.logoguessing.quiz.utils.AsyncTaskRunner;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;
import com.ralvadex.logoguessing.quiz.utils.AppUtils;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.pay.core.PayException;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.d_2;
import com.google.firebase.remoteconfig.internal.f_2;
import com.google.firebase.remoteconfig.internal.g;
import com.google.firebase.remoteconfig.internal.h;
import com.google.firebase.remoteconfig.internal.k;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.player.UnityPlayer;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnityPlayerActivity extends Activity {

    /**
     * Null until initSdks runs, so every ad step in onPause, onResume, onRestart, onStop and
     * onDestroy first checks it for null.
     */
    private AdController adManager;
    /**
     * A per-instance guard. A second initSdks call on the same activity returns early, but a new
     * activity instance runs the setup again.
     */
    private boolean initialized;
    private UnityEventObserver unityEventObserver;

    /**
     * Last created instance, cleared when that instance is destroyed.
     */
    public static UnityPlayerActivity currentInstance;

    // 网络是否改变过
    public static boolean networkChanged = false;

    /**
     * Created in onCreate. The forwarding methods below dereference it without null checks, so
     * they rely on onCreate having run.
     */
    public UnityPlayer unityPlayer;

    public boolean activityFlag;

    // Setup activity layout
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content view is set, which is why it
        // comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        // Focus goes to the Unity view so that key input reaches it.
        unityPlayer.requestFocus();

        currentInstance = this;

        // 注册观察者
        unityEventObserver = new UnityEventObserver(UnityPlayerActivity.this);
        // The key is the runtime class's simple name, so UnityPlayerNativeActivity registers under
        // its own key. onDestroy unregisters with the same expression.
        UnityEventHandler.getInstance().registerObserver(
                UnityPlayerActivity.this.getClass().getSimpleName(),
                unityEventObserver);

        // gdpr和隐私弹窗
        com.cs.bd.gdpr.a.a_2.i().a(new com.cs.bd.gdpr.core.a_2.b_2() {
            @Override
            public final void a(boolean forceShowPrivacyDialog) {
                UnityEventHandler.openUnityLog(false);
                UnityEventHandler.showPrivateDialog(forceShowPrivacyDialog);

                // cs的gdpr弹窗
                if (forceShowPrivacyDialog) {
                    // When the flag is true, initSdks is not called from this callback, and the
                    // SDK setup below waits for another caller.
                    com.cs.bd.gdpr.a.a_2.i().g();
                } else {
                    initSdks();
                }
            }
        });
    }

    public final void initSdks() {
        if (initialized) {
            return;
        }

        NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.init();

        // In test mode the device clock is stored as server time. Otherwise a request is
        // queued and its result goes to AppUtils.ResponseListener or ErrorListener.
        if (com.fungame.advertisingsdk.config.TestConfig.isTestMode()) {
            // 直接把当前手机时间作为标准时间
            PrefsManager.getInstance().putLong("key_time_for_server", System.currentTimeMillis());
            // Both stored values come from the device clock at this moment, so no network round
            // trip is made in test mode.
            if (UnityPlayerActivity.currentInstance != null) {
                PrefsManager.getInstance().putLong("key_start_app_time", System.currentTimeMillis());
            }
        } else {
            // 请求服务端时间
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    "https://time.quizapp.example/adv_time/time/getCurrentTime",
                    new AppUtils.ResponseListener(),
                    new AppUtils.ErrorListener()
            );
            // The request is asynchronous. Its result reaches AppUtils' listeners after initSdks
            // has returned, so nothing later in this method can rely on it.
            networkManager.getRequestQueue().add(jsonObjectRequest);
        }

        adManager = AdController.getInstance();

        AsyncTaskRunner taskRunner = AsyncTaskRunner.getInstance();
        // InitSource is subscribed on the RxJava io scheduler, so its work runs off the main
        // thread while initSdks continues.
        Observable.create(new AsyncTaskRunner.InitSource(taskRunner)).subscribeOn(Schedulers.io())
                .subscribe(new AsyncTaskRunner.InitObserver(taskRunner));

        MobileAds.initialize(this, getString(R.string.admob_app_key));

        AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( this );

        // 通知点击打点
        Intent intent = getIntent();
        if (intent != null) {
            // Only launches whose intent carries entrance=notification are tracked. onNewIntent
            // stores later intents, but this block runs only during the first completed initSdks
            // on this instance.
            String entrance = intent.getStringExtra("entrance");
            if (entrance != null && entrance.equals("notification")) {

                // 清空通知栏
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // cancelAll removes every notification this app has posted, not only the tapped
                // one.
                nm.cancelAll();

                String dataId = intent.getStringExtra("data_id");
                String clickType = intent.getStringExtra("click_type");
                EventTracker.track("lqf_push_click", "", dataId, clickType, "");
            }
        }

        initialized = true;

        // 注册网络监听
        NetworkConnectReceiver networkReceiver = NetworkConnectReceiver.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered once, on the application context held by the receiver, so it outlives this
        // activity and a later instance does not register it again.
        if (!networkReceiver.registered) {
            networkReceiver.registered = true;
            networkReceiver.context.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * Seeds key with the default value unknown, then fetches Firebase Remote Config with a cache
     * expiry of one day, or zero when developer mode is on. When the fetch completes, it starts a
     * follow-up task if the fetch succeeded. It then reads key and reports the value through
     * StatisticReporter under abTestType unless the value is unknown.
     */
    public final void fetchRemoteConfig(final String key, final String abTestType) {
        final com.google.firebase.remoteconfig.a_2 firebaseConfig = com.google.firebase.remoteconfig.a_2.a();
        {
            Map<String, Object> config = new HashMap<>();
            // The in-app default makes an unset key read back as unknown, which the check below
            // treats as no result.
            config.put(key, "unknown");
            firebaseConfig.a(config);
            final long cacheExpiration;
            g fetcher = firebaseConfig.f;
            if (fetcher.e.c.getBoolean("is_developer_mode_enabled", false)) {
                cacheExpiration = 0L;
            } else {
                // 3600 * 24 * 1000 = 86,400,000 ms, one day. The cast applies to the first factor,
                // so the product is computed in long.
                cacheExpiration = (long) 3600 * 24 * 1000;// 24小时
            }
            Task<Void> fetchTask = fetcher.d.b().continueWithTask(
                    fetcher.c, h.a(fetcher, cacheExpiration));
            // With the activity as scope, the Tasks library removes the listener when this
            // activity stops, so onComplete does not run for a stopped screen.
            fetchTask.onSuccessTask(d_2.a()).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(@NonNull Task<Void> fetchResult) {
                    if (fetchResult.isSuccessful()) {
                        Task<f_2> fetchedTask = firebaseConfig.c.b();
                        Task<f_2> activatedTask = firebaseConfig.d.b();
                        Tasks.whenAllComplete(fetchedTask, activatedTask).continueWithTask(firebaseConfig.b,
                                com.google.firebase.remoteconfig.c_2.a(firebaseConfig, fetchedTask, activatedTask));
                    }
                    {
                        k valueGetter = firebaseConfig.g;
                        // The lookup tries the first source, then the second. If neither has the
                        // key it falls back to an empty string, and the check below reports that
                        // empty string because only unknown is filtered.
                        String abTestTypeConfig = k.a(valueGetter.d, key);
                        if (abTestTypeConfig == null) {
                            abTestTypeConfig = k.a(valueGetter.e, key);
                            if (abTestTypeConfig == null) {
                                k.a(key, "String");
                                abTestTypeConfig = "";
                            }
                        }
                        if (abTestTypeConfig != null && !abTestTypeConfig.equals("unknown")) {
                            String success = "Firebase预测成功，上传59协议key值是："+key;
                            StatisticReporter.report(UnityPlayerActivity.this, "", abTestType,
                                    abTestTypeConfig, "", "");
                        } else {
                            String err = "预测结果为空或者是默认值，不上传Firebase上传59协议key值是："+key;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);// must store the new intent unless getIntent() will return the old one
    }

    /**
     * Releases the ad module before the Unity player: its stored reward entry, pending handler
     * work, attached objects, its position in the ad SDK and the static fields. It then
     * unregisters the observer, clears currentInstance if it still points here, and quits Unity
     * before super.onDestroy.
     */
    protected void onDestroy() {

        if (adManager != null && adManager.adModule != null) {
            com.fungame.advertisingsdk.d.a_2 adModule = adManager.adModule;
            com.fungame.advertisingsdk.a.a_2 adSdkUnit = com.fungame.advertisingsdk.a.a_2.a(adModule.g);
            com.fungame.advertisingsdk.a.a_2.a_3 data = adModule.i;

            // 移除已经显示过的广告数据
            String reward_virtual_id = "reward_virtual_id";
            if (TextUtils.isEmpty(reward_virtual_id)
                    || adSdkUnit.d == null
                    || data == null) {
            } else {
                // The list stored under 772 + a + reward_virtual_id loses this module's data
                // entry.
                String key = "772" +
                        com.fungame.advertisingsdk.a.a_2.a +
                        reward_virtual_id;
                if (adSdkUnit.d.containsKey(key)) {
                    ArrayList<com.fungame.advertisingsdk.a.a_2.a_3> numbers = adSdkUnit.d
                            .get(key);
                    numbers.remove(data);
                    // A list left empty has its key removed, so the map does not keep empty lists.
                    if (numbers.size() == 0) {
                        adSdkUnit.d.remove(key);
                    }
                }
            }

            // Passing null drops every pending callback and message on that handler, so none runs
            // after the activity is gone.
            adModule.c.removeCallbacksAndMessages(null);
            if (adModule.f != null) {
                adModule.f.destroy(adModule.g);
            }
            if (adModule.d != null) {
                adModule.d.destroy();
                // Nulled after destroy so that this field cannot be destroyed a second time.
                adModule.d = null;
            }
            {
                int position = adModule.h;
                com.fungame.advertisingsdk.adsdk.a_2 adSdk = com.fungame.advertisingsdk.adsdk.a_2.a();
                // The module for this position is taken out of the map first and torn down only if
                // one was there. The position itself is released by the call below in either case.
                com.fungame.advertisingsdk.adsdk.b_2 module = adSdk.b.a.remove(Integer.valueOf(position));
                if (module != null) {
                    // adModule 销毁
                    module.d.c(module.c.c);
                    module.i.removeCallbacksAndMessages(null);
                    module.b();
                    module.e.clear();
                }
                // 最终释放广告位
                adSdk.c.c(position);
                if (com.fungame.advertisingsdk.adsdk.a_2.a) {
                    String.format("[position:%d] destroyModule", position);
                }
            }
            // 置空静态数据
            com.fungame.advertisingsdk.d.a_2.a = null;
            com.fungame.advertisingsdk.d.a_2.b = false;
        }

        // 注销观察者
        UnityEventHandler.getInstance().unRegisterObserver(UnityPlayerActivity.this.getClass().getSimpleName());

        // A new instance's onCreate can run before an old instance's onDestroy, so the field is
        // cleared only if no newer instance has replaced it.
        if (currentInstance == this) {
            currentInstance = null;
        }

        unityPlayer.quit();
        super.onDestroy();
    }

    // Pause
    protected void onPause() {
        super.onPause();
        unityPlayer.pause();

        if (adManager != null) {
            if (adManager.adModule != null) {
                com.fungame.advertisingsdk.d.a_2 adModule = adManager.adModule;
                if (adModule.f != null) {
                    adModule.f.pause(adModule.g);
                }

                IronSource.onPause(adModule.g);
            }
            if (adManager.dialog != null) {
                if (adManager.dialog.isAdded() && adManager.dialog.isVisible()) {
                    // dialogDismissed records that this pause closed the dialog, and onResume uses
                    // it to reset the ad state. It is set only for a dialog that is both added and
                    // visible.
                    adManager.dialogDismissed = true;
                    adManager.dialog.dismiss();
                }
            }
        }
    }

    // Resume
    protected void onResume() {
        super.onResume();
        unityPlayer.resume();

        if (adManager != null) {
            if (adManager.finishRequested) {
                // finish is called on the activity stored in the controller, which need not be
                // this one.
                adManager.activity.finish();
            }
            if (adManager.adModule != null) {
                com.fungame.advertisingsdk.d.a_2 adModule = adManager.adModule;
                if (adModule.f != null) {
                    adModule.f.resume(adModule.g);
                }

                IronSource.onResume(adModule.g);
            }

            // The return-to-app screen ad is considered only when the controller is not resumed,
            // no screen ad is pending, ads are not disabled and a screen ad object exists. onStop
            // clears isResumed, so coming back from the background is one way to reach this.
            if (!adManager.isResumed && !adManager.screenAdPending &&
                    !adManager.isAdDisabled() && adManager.screenAd != null) {
                // Players who have completed fewer than requiredLevel levels get no screen ad; the
                // count defaults to 0 when the preference is unset.
                if (adManager.prefs.getInt("complete_total_level", 0) < adManager.requiredLevel) {
                    String reason = "完成关卡数不满足，需要完成" + adManager.requiredLevel;

                } else if (adManager.screenPlanEnabled) {
                    long interval = System.currentTimeMillis() - adManager.lastScreenAdTime;

                    // Example: with screenAdIntervalSec 30 the threshold is 30,000 ms, so if the
                    // last screen ad was 20,000 ms ago nothing is shown. The long literal keeps
                    // the product in long.
                    if (interval >= adManager.screenAdIntervalSec * 1000L) {
                        EventTracker.track("lqf_screen_plan",
                                "", "returnscreen", "", "");
                        // 展示广告
                        if (adManager.screenAd.isReady()) {
                            // lastScreenAdTime is reset only on this ready path, so taking the
                            // fallback below does not restart the interval.
                            adManager.lastScreenAdTime = System.currentTimeMillis();
                            adManager.screenAdPending = true;
                        } else {
                            // 广告未加载好
                            EventTracker.track("lqf_adshow_faild",
                                    "", "returnscreen", "", "");
                            adManager.showFallbackAd();
                        }
                    } else {
                        String reason = "进入场景展示广告间隔不够." +
                                "当前间隔是：" + interval +
                                "需间隔: " + adManager.screenAdIntervalSec * 1000L;
                    }
                }
            }
            {
                // PostResume runs one second later on the controller's handler, after this resume
                // has finished.
                adManager.handler.postDelayed(new AdController.PostResume(adManager), 1000);
            }

            if (adManager.dialogDismissed) {
                // A dialog closed by onPause counts as a finished ad: the showing flag is cleared
                // and adShown is set. The marker is then reset, so this runs once per dismissal.
                AdController.setAdShowing(false);

                adManager.adShown = true;

                adManager.dialogDismissed = false;
            }
        }

        // The flag set by NetworkConnectReceiver is consumed on the next resume.
        if (networkChanged) {
            networkChanged = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (adManager != null) {
            // 如果广告已显示则忽略
            if (adManager.adShown) {
                // adShown, set in onResume after a pause closed the dialog, suppresses the
                // AdActivity launch on restart.
                return;
            }

            // This calls Activity.startActivity, not the GameApplication override, so the NEW_TASK
            // and CLEAR_TOP flags added there do not apply.
            Intent intent = new Intent(this, AdActivity.class);
            startActivity(intent);
        }
    }

    protected void onStart() {
        super.onStart();
        unityPlayer.start();
    }

    protected void onStop() {
        super.onStop();
        unityPlayer.stop();

        if (adManager != null) {
            // isResumed is cleared here so that the next onResume can consider the return-to-app
            // screen ad.
            adManager.isResumed = false;
        }
    }

    // Low Memory Unity
    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    // Trim Memory Unity
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL makes Unity release memory; the other levels go to
        // super alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            unityPlayer.lowMemory();
        }
    }

    // Notify Unity of the configuration change.
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    // Force event injection of multiple key events by overriding dispatchKeyEvent().
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Other actions take normal dispatch, which ends in onKeyDown or onKeyUp below and so also
        // reaches Unity.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    /* API12 */
    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 支付结果
        if (requestCode == 4369) {
            try {
                GameSdkApi.payResultHandler(requestCode, resultCode, data);
            } catch (PayException e) {
            }
        }
    }
}
