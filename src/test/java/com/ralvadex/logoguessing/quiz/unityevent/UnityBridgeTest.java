/*
 * Exercises the UnityEventHandler bridge as the Unity engine calls it, against a started
 * UnityPlayerActivity and one stub server shared by the class. Bridge calls are dispatched to
 * registered observers on the main looper, so most tests idle it before checking the Unity
 * messages, the 103 statistics records, the shown-ad list and the ad controller's fields. Because
 * the bridge, the ad controller and the preferences are singletons, clear rebuilds a fresh-install
 * state before each test. Several tests walk the activity lifecycle through back, and the ad tests
 * first enter the game so the ads are prepared.
 */
package com.ralvadex.logoguessing.quiz.unityevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.cs.statistic.StatisticsManager;
import com.fungame.advertisingsdk.d.a_2;
import com.fungame.advertisingsdk.video.VideoAdManager;
import com.google.android.gms.ads.AdActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvadex.logoguessing.quiz.R;
import com.ralvadex.logoguessing.quiz.UnityPlayerActivity;
import com.ralvadex.logoguessing.quiz.UnityPlayerActivityTest;
import com.ralvadex.logoguessing.quiz.ad.AdController;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;
import com.unity3d.player.UnityPlayer;
import com.zaltanex.gamesdk.GameSdkApi;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import stubserver.AppRoutes;
import stubserver.StubServer;

/** The game's calls into Java, made as the engine makes them on a started game screen. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    /**
     * Both are singletons, so their state carries from one test to the next unless clear resets
     * it.
     */
    private final UnityEventHandler bridge = UnityEventHandler.getInstance();
    private final AdController ads = AdController.getInstance();

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, with the app's routes installed, so the requests made
        // on each start are answered locally.
        StubServer.start();
        AppRoutes.install();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** The controller and the stand-ins outlive a test; each test starts from a fresh install's state. */
    @Before
    public void clear() {
        UnityPlayer.MESSAGES.clear();
        StatisticsManager.RECORDS.clear();
        a_2.SHOWN.clear();
        ads.adModule = null;
        ads.screenAd = null;
        ads.dialog = null;
        // These flags gate the screen and return ads; left over from another test, they would
        // suppress or trigger ads here.
        ads.isResumed = ads.screenAdPending = ads.adShown = false;
        ads.lastScreenAdTime = 0;
        PrefsManager.getInstance().putBoolean("key_vip", false);
        // Level 3 is enough for the return-screen ad; a later test sets 2 to show that a lower
        // count blocks it. commit writes synchronously, so the value is in place before the test
        // runs.
        ads.prefs.edit().putInt("complete_total_level", 3).commit();
    }

    static ActivityController<UnityPlayerActivity> start(Intent intent) {
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game screen goes to the background and comes back. */
    static void back(ActivityController<UnityPlayerActivity> c) {
        // A full stop and restart, so onRestart and onResume both run, as when the user leaves the
        // game and returns.
        c.pause().stop().restart().start().resume();
    }

    static List<String> events() {
        return StatisticsManager.RECORDS.stream().filter(r -> r.startsWith("103|")).collect(Collectors.toList());
    }

    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Each call removes one intent from the shadow's queue. It gives the class name for an
        // explicit intent, the action for an implicit one, and null when nothing was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /** A game screen past its scene start: the ads are prepared. */
    private ActivityController<UnityPlayerActivity> inGame() {
        ActivityController<UnityPlayerActivity> c = start(new Intent(Intent.ACTION_MAIN));
        // The scene start prepares the ads; the posted work only runs once the looper is idled.
        bridge.EnterGameBridge();
        idle();
        return c;
    }

    private static UnityObserver probe(List<String> calls) {
        return (UnityObserver) Proxy.newProxyInstance(UnityObserver.class.getClassLoader(), new Class[]{UnityObserver.class},
                (proxy, m, args) -> {
                    // Records each method name, prefixed with "off main " if it ran on any other
                    // thread, so the lists show both dispatch and thread.
                    calls.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off main ") + m.getName());
                    // Boolean methods must return false rather than null, because the proxy's null
                    // cannot be unboxed into the primitive return value.
                    return m.getReturnType() == boolean.class ? false : null;
                });
    }

    private void callAllFromAnotherThread() throws Exception {
        Thread engine = new Thread(() -> {
            // Calls every public method of the bridge interface from a separate thread, as the
            // engine would: 0 for int parameters, false for boolean ones and "" for the rest.
            for (Method m : UnityBridge.class.getMethods()) {
                Object[] args = Arrays.stream(m.getParameterTypes())
                        .map(t -> t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : "").toArray();
                try {
                    m.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        });
        engine.start();
        // Joining ensures every call has been made before the caller idles and asserts.
        engine.join();
    }

    @Test
    public void bridgeCallsReachEveryObserverOnTheMainThreadUntilUnregistered() throws Exception {
        // Destroying the game screen removes its observer, so unregistering it again reports false
        // and only the two probes receive the calls.
        start(new Intent(Intent.ACTION_MAIN)).pause().stop().destroy();
        assertFalse(bridge.unRegisterObserver("UnityPlayerActivity"));
        List<String> one = new ArrayList<>(), two = new ArrayList<>();
        bridge.registerObserver("one", probe(one));
        bridge.registerObserver("two", probe(two));
        callAllFromAnotherThread();
        // Nothing is delivered on the calling thread; dispatch waits for the main looper.
        assertEquals(0, one.size());
        idle();
        List<String> all = Arrays.stream(UnityBridge.class.getMethods()).map(Method::getName).collect(Collectors.toList());
        // Seventeen bridge methods, each delivered once on the main thread, in the order
        // getMethods lists them.
        assertEquals(17, all.size());
        assertEquals(all, one);
        assertEquals(all, two);

        assertTrue(bridge.unRegisterObserver("two"));
        callAllFromAnotherThread();
        idle();
        bridge.unRegisterObserver("one");
        // "one" saw both rounds (2 × 17 = 34), while "two" stopped after the first. Unregistering
        // "one" keeps the probe out of the singleton for later tests.
        assertEquals(34, one.size());
        assertEquals(17, two.size());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void acceptPrivacyRecordsConsentAndStartsTheSdksOnce() {
        // The notification start is held back until consent: no records before accepting, and one
        // push-click record with data id 7 and click type 1 after two accepts.
        start(new Intent().putExtra("entrance", "notification").putExtra("data_id", "7").putExtra("click_type", "1"));
        assertEquals(Arrays.asList(), events());
        bridge.AcceptPrivacyBridge();
        bridge.AcceptPrivacyBridge();
        idle();
        assertTrue(com.cs.bd.gdpr.a.a_2.i().b());
        assertEquals(Arrays.asList("103|lqf_push_click||7|1|"), events());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void deletePrivacyWithdrawsConsentSoTheNextStartAsksAgain() {
        com.cs.bd.gdpr.a.a_2 gdpr = com.cs.bd.gdpr.a.a_2.i();
        // Accepting before the start makes that start send ShowPrivateDialog:0.
        gdpr.accept();
        start(new Intent(Intent.ACTION_MAIN));
        assertTrue(UnityPlayer.MESSAGES.contains("PlatformToUnity.ShowPrivateDialog:0"));
        int dialogs = gdpr.dialogShown;
        bridge.DeletePrivacyBridge();
        idle();
        assertFalse(gdpr.b());
        start(new Intent(Intent.ACTION_MAIN));
        assertTrue(UnityPlayer.MESSAGES.contains("PlatformToUnity.ShowPrivateDialog:1"));
        // After deletion, the next start asks again: it sends ShowPrivateDialog:1, and the dialog
        // counter rises by exactly one.
        assertEquals(dialogs + 1, gdpr.dialogShown);
    }

    @Test
    public void enterGameHandsTheNotificationIdToUnityAndPreparesTheAds() {
        start(new Intent().putExtra("entrance", "notification").putExtra("data_id", "21"));
        bridge.EnterGameBridge();
        idle();
        // The notification's data id 21 is passed to the game once it enters the scene.
        assertTrue(UnityPlayer.MESSAGES.contains("PlatformToUnity.AwardSomething:21"));
        assertTrue(ads.screenAd.isReady());
        assertTrue(bridge.IsVideoHasLoadBridge());
    }

    @Test
    public void payStartsThePurchaseAndGrantsNothingWhenNotPurchased() {
        UnityPlayerActivity game = start(new Intent(Intent.ACTION_MAIN)).get();
        int bought = GameSdkApi.PURCHASES.size();
        bridge.PayBridge("coins_100");
        idle();
        ShadowActivity.IntentForResult pay = shadowOf(game).getNextStartedActivityForResult();
        // The purchase is started for a result with request code 4369 and the item name as an
        // extra.
        assertEquals(4369, pay.requestCode);
        assertEquals("coins_100", pay.intent.getStringExtra("item"));

        Activity store = Robolectric.buildActivity(
                com.android.vending.billing.PurchaseActivity.class, pay.intent).setup().get();
        // The store activity's result is fed back to the game screen, as the system would deliver
        // it.
        shadowOf(game).receiveResult(pay.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertEquals(bought, GameSdkApi.PURCHASES.size());
        // No purchase is added and no coins are granted when the store returns without a purchase.
        assertFalse(UnityPlayer.MESSAGES.stream().anyMatch(m -> m.contains("GiveCoins")));
    }

    @Test
    public void watchVideoShowsTheLoadedVideoAndReportsTheOutcome() {
        inGame();
        UnityPlayer.MESSAGES.clear();
        int played = VideoAdManager.getInstance().played;
        bridge.WatchVideoBridge();
        bridge.WatchVideoBridge();
        idle();
        // the second call finds the video still playing, not loaded
        assertEquals(played + 1, VideoAdManager.getInstance().played);
        // The two responses arrive in this exact order.
        assertEquals(Arrays.asList("PlatformToUnity.Response:102:0", "PlatformToUnity.Response:102:1"), UnityPlayer.MESSAGES);
        assertTrue(bridge.IsVideoHasLoadBridge());
    }

    @Test
    public void adBridgesShowTheirPlacesInterstitialAndTheBanner() {
        inGame();
        for (Runnable call : new Runnable[]{() -> bridge.PlayAdsBridge(2), bridge::ShowBattleAd,
                bridge::PlaySubscribeAdsBridge, bridge::ShowScratchCardAd, () -> bridge.SetBannerActiveBridge(true)}) {
            call.run();
            idle();
        }
        assertEquals(Arrays.asList("interstitial:ad2", "interstitial:battle", "interstitial:subscribe",
                "interstitial:scratchcard", "banner:1"), a_2.SHOWN);
        // The scratch-card call leaves its dialog on screen.
        assertTrue(ads.dialog.isVisible());
        assertTrue(ads.adModule.d.visible);
        // The visible flag under adModule follows the bridge argument, off again after false.
        bridge.SetBannerActiveBridge(false);
        idle();
        assertFalse(ads.adModule.d.visible);
    }

    @Test
    public void vipUserSeesNoAds() {
        ActivityController<UnityPlayerActivity> c = inGame();
        ads.setVip(true);
        // setVip sends ResetVip:1 to the game at once.
        assertTrue(UnityPlayer.MESSAGES.contains("PlatformToUnity.ResetVip:1"));
        for (Runnable call : new Runnable[]{() -> bridge.PlayAdsBridge(2), bridge::ShowBattleAd,
                bridge::PlaySubscribeAdsBridge, bridge::ShowScratchCardAd, () -> bridge.SetBannerActiveBridge(true)}) {
            call.run();
            idle();
        }
        back(c);
        // A return to the foreground with a second of looper time would show a return ad; for a
        // VIP, nothing is shown, no dialog is made and no records are written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(), a_2.SHOWN);
        assertNull(ads.dialog);
        assertEquals(Arrays.asList(), events());
    }

    @Test
    public void returnScreenAdShowsWhenTheGameComesBack() {
        ActivityController<UnityPlayerActivity> c = inGame();
        back(c);
        // The plan record is written at once on return, but the interstitial appears only after
        // one second of main-looper time.
        assertEquals(Arrays.asList("103|lqf_screen_plan||returnscreen||"), events());
        assertEquals(Arrays.asList(), a_2.SHOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("interstitial:returnscreen"), a_2.SHOWN);
    }

    @Test
    public void returnScreenAdNeedsTheLevelAndTheIntervalAndFallsBackWhenNotLoaded() {
        ActivityController<UnityPlayerActivity> c = inGame();
        // An ad already shown and a level count of 2 keep the return ad from even being planned.
        ads.adShown = true;
        ads.prefs.edit().putInt("complete_total_level", 2).commit();
        back(c);
        assertEquals(Arrays.asList(), events());

        ads.prefs.edit().putInt("complete_total_level", 3).commit();
        back(c);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second return falls inside the interval after the first ad, so it adds neither a
        // record nor an ad.
        back(c);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("103|lqf_screen_plan||returnscreen||"), events());
        assertEquals(Arrays.asList("interstitial:returnscreen"), a_2.SHOWN);

        // Moving the last ad time back 60 s lets the interval pass. With the ad not loaded, the
        // plan record is followed by a failure record, and AdActivity is started instead.
        ads.lastScreenAdTime -= 60_000;
        ads.screenAd.loaded = false;
        back(c);
        assertEquals(Arrays.asList("103|lqf_screen_plan||returnscreen||", "103|lqf_screen_plan||returnscreen||",
                "103|lqf_adshow_faild||returnscreen||"), events());
        assertEquals(AdActivity.class.getName(), started(c.get()));
    }

    @Test
    public void scratchCardDialogIsDismissedOnPauseAndCountsAsShown() {
        ActivityController<UnityPlayerActivity> c = inGame();
        bridge.ShowScratchCardAd();
        idle();
        assertTrue(ads.dialog.isVisible());
        // The controller treats the open dialog as an ad on screen.
        assertTrue(AdController.isAdShowing());
        c.pause();
        idle();
        assertFalse(ads.dialog.isAdded());
        c.resume();
        // The dialog dismissed by the pause counts as a shown ad, and the showing state ends on
        // resume.
        assertTrue(ads.adShown);
        assertFalse(AdController.isAdShowing());
    }

    @Test
    public void restartOpensTheAdsActivityUntilAnAdWasShown() {
        ActivityController<UnityPlayerActivity> c = inGame();
        c.pause().stop().restart();
        // With no ad shown yet, a restart opens AdActivity.
        assertEquals(AdActivity.class.getName(), started(c.get()));
        c.start().resume();
        bridge.PlayAdsBridge(1);
        idle();
        c.pause().stop().restart();
        // After PlayAdsBridge(1) has shown an ad, a restart starts nothing.
        assertNull(started(c.get()));
    }

    @Test
    public void quitFinishesAfterTheExitAdOrAtOnce() {
        ActivityController<UnityPlayerActivity> c = inGame();
        bridge.QuitGameBridge();
        idle();
        assertEquals(Arrays.asList("interstitial:exit"), a_2.SHOWN);
        // The quit waits for the exit ad: the screen finishes only on the resume after it.
        assertFalse(c.get().isFinishing());
        c.pause().resume();
        assertTrue(c.get().isFinishing());

        // a new start is not finished by the earlier request; with no exit ad loaded it ends at once
        c.pause().stop().destroy();
        c = start(new Intent(Intent.ACTION_MAIN));
        assertFalse(c.get().isFinishing());
        bridge.QuitGameBridge();
        idle();
        // This screen never entered the game, so it has no prepared exit ad and quits at once.
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void changeLanguageSwitchesTheAppLocale() {
        UnityPlayerActivity game = start(new Intent(Intent.ACTION_MAIN)).get();
        bridge.ChangeLanguageBridge("fr");
        idle();
        // The language is switched in three places: the activity's resources, the application's
        // resources and the JVM default locale.
        assertEquals("fr", game.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("fr", game.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    public void shareOpensAChooserWithTheGamesLink() {
        UnityPlayerActivity game = start(new Intent(Intent.ACTION_MAIN)).get();
        bridge.ShareBridge("1");
        idle();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent whose text is the app's share_text string.
        assertEquals(game.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void gettersAnswerAtOnceWithTheStoredConfigAndTheDevice() throws Exception {
        // Storing 0 first means the await can only pass once the start's AB request has written 2.
        PrefsManager.getInstance().putInt("key_quiz_type_campaign", 0);
        start(new Intent(Intent.ACTION_MAIN));
        // the quiz type is the last value the start's AB request stores
        UnityPlayerActivityTest.await(() -> PrefsManager.getInstance().getInt("key_quiz_type_campaign", 0) == 2);
        assertTrue(bridge.IsFirstInstallBridge());
        assertEquals(1, bridge.GetVersionCodeBridge());
        assertEquals("1.0", bridge.GetVersionNameBridge());
        JSONObject device = new JSONObject(bridge.GetDevicesInfoBridge());
        assertEquals(1, device.getInt("app_version_number"));
        assertEquals("en", device.getString("lang"));
        assertEquals(0, device.getInt("user_type"));
        assertEquals(2, new JSONObject(bridge.GetTreasureDataBridge()).getInt("close_logic"));
        assertEquals(12300, new JSONObject(bridge.GetPayCardDataBridge()).getInt("cfg_id"));
        assertEquals(12400, new JSONObject(bridge.GetSubscribeABDataBridge()).getInt("cfg_id"));
        assertEquals(2, bridge.GetQuizTypeBridge());
        assertEquals("2026-12-20", bridge.GetEventDataBridge());
        assertEquals(240, new JSONObject(bridge.GetABDataByIdBridge(881)).getInt("life_cd"));
        // An id without stored data answers with an empty string.
        assertEquals("", bridge.GetABDataByIdBridge(880));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void treasureDefaultIsChosenByTheBuyChannel() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // With the stored treasure config empty, the default is picked, and it depends on the buy
        // channel in the "cs_buychannel" preferences: 3 here, and 1 once the channel reads
        // "userbuy".
        PrefsManager.getInstance().putString("key_treasure_ab", "");
        assertEquals(3, new JSONObject(bridge.GetTreasureDataBridge()).getInt("close_logic"));
        bridge.mContext.getSharedPreferences("cs_buychannel", 0).edit().putString("buy_channel", "userbuy").commit();
        assertEquals(1, new JSONObject(bridge.GetTreasureDataBridge()).getInt("close_logic"));
    }

    @Test
    public void eventsReachTheStatisticsAppsFlyerAndFirebase() {
        start(new Intent(Intent.ACTION_MAIN));
        bridge.Upload103Bridge("level_done", "1", "12", "hard", "3");
        idle();
        // The five arguments follow "103|" in order, joined by "|".
        assertEquals(Arrays.asList("103|level_done|1|12|hard|3"), events());
        bridge.UploadAfEvent("af_purchase");
        // No idle is needed: the AppsFlyer and Firebase events are already recorded when the call
        // returns.
        assertEquals("af_purchase", last(AppsFlyerLib.getInstance().events));
        assertEquals("af_purchase", last(FirebaseAnalytics.getInstance(null).events));
    }

    private static String last(List<String> list) {
        // Throws on an empty list, so a missing event fails the test.
        return list.get(list.size() - 1);
    }
}
