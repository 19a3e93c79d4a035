/*
 * Drives UnityPlayerActivity against the StubServer app routes. The tests cover the start-up
 * messages to Unity, SDK start-up behind the consent gate, notification launches, test-mode server
 * time, payment results and remote-config reporting. Shared static state is reset before each
 * test: the Unity messages, the statistic records, AppLovin's initialized flag and the stored
 * server time. The server runs for the whole class. Other test classes reuse launch() and await().
 */
package com.ralvadex.logoguessing.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.cs.bd.daemon.receiver.BootCompleteReceiver;
import com.cs.statistic.StatisticsManager;
import com.fungame.advertisingsdk.config.TestConfig;
import com.google.android.gms.ads.AdActivity;
import com.ralvadex.logoguessing.quiz.daemon.MainService;
import com.ralvadex.logoguessing.quiz.unityevent.UnityEventHandler;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;
import com.unity3d.player.UnityPlayer;
import com.zaltanex.gamesdk.GameSdkApi;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubserver.AppRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        // The routes must be in place before any activity starts and issues its requests.
        AppRoutes.install();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void clear() {
        UnityPlayer.MESSAGES.clear();
        StatisticsManager.RECORDS.clear();
        // Reset through getInstance(null), so each test sees the SDK uninitialised until the
        // activity starts it again.
        AppLovinSdk.getInstance(null).initialized = false;
        // A zero server time lets the start-up test tell when a fresh answer has been stored.
        PrefsManager.getInstance().putLong("key_time_for_server", 0);
    }

    static UnityPlayerActivity launch(Intent intent) {
        // setup() runs the activity through create, start and resume, so the start-up work is done
        // before this returns.
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();
    }

    /** The "103" event records. */
    static java.util.List<String> events() {
        // Records are pipe-separated with the event id first; the "103|" prefix keeps only that
        // event.
        return StatisticsManager.RECORDS.stream().filter(r -> r.startsWith("103|")).collect(java.util.stream.Collectors.toList());
    }

    /** Runs posted work until the condition holds (answers of the stand-in server come on other threads). */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, idling the main looper each round. The
        // final assertion fails the test if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startsWithServerTimeAndAbConfig() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Compares a value reached through the daemon library's accessors with MainService's
        // canonical name.
        assertEquals(MainService.class.getCanonicalName(), com.cs.bd.daemon.a_2.a().b.a.b);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootCompleteReceiver.class)));

        UnityPlayerActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Without the de-rDE qualifier used in the consent test, the dialog message carries 0.
        assertEquals(Arrays.asList("PlatformToUnity.UnityLog:0", "PlatformToUnity.ShowPrivateDialog:0"),
                UnityPlayer.MESSAGES);
        assertEquals("resume", activity.unityPlayer.state);
        assertTrue(AppLovinSdk.getInstance(activity).initialized);
        // Waits for both start-up answers: a stored server time and the campaign value 2 from the
        // AB config.
        await(() -> PrefsManager.getInstance().getLong("key_time_for_server", 0) > 0
                && PrefsManager.getInstance().getInt("key_quiz_type_campaign", 0) == 2);
        assertFalse(UnityPlayer.MESSAGES.contains("PlatformToUnity.SetUseNetWorkTime:0"));

        // started through the application: NEW_TASK, and CLEAR_TOP for the ads activity
        app.startActivity(new Intent(app, AdActivity.class));
        // The whole flag set is compared, so the application must add exactly these two flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getFlags());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentGateHoldsTheSdksUntilAccepted() {
        // Read before the launch, so the check holds however many dialogs earlier tests in the
        // same process showed.
        int dialogs = com.cs.bd.gdpr.a.a_2.i().dialogShown;
        launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(UnityPlayer.MESSAGES.contains("PlatformToUnity.ShowPrivateDialog:1"));
        assertEquals(dialogs + 1, com.cs.bd.gdpr.a.a_2.i().dialogShown);
        // Until consent is given, the SDK stays uninitialised.
        assertFalse(AppLovinSdk.getInstance(null).initialized);

        UnityEventHandler.getInstance().AcceptPrivacyBridge();
        // The accept call posts its work to the main looper, so the looper is idled before consent
        // and the SDK are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(com.cs.bd.gdpr.a.a_2.i().b());
        assertTrue(AppLovinSdk.getInstance(null).initialized);
    }

    @Test
    public void notificationLaunchClearsNotificationsAndTracksTheClick() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted beforehand shows whether a launch clears it.
        nm.notify(1, new Notification());
        launch(new Intent().putExtra("entrance", "other").putExtra("data_id", "7"));
        assertEquals(1, shadowOf(nm).size());
        // With entrance "other" the notification is kept and no 103 event is recorded.
        assertEquals(Arrays.asList(), events());

        launch(new Intent().putExtra("entrance", "notification").putExtra("data_id", "7")
                .putExtra("click_type", "3"));
        assertEquals(0, shadowOf(nm).size());
        // The record carries data_id 7 and click_type 3 from the launch extras.
        assertEquals(Arrays.asList("103|lqf_push_click||7|3|"), events());
    }

    @Test
    public void testModeTakesTheDeviceClockAsServerTime() {
        // Captured before the launch, so the stored times can be bounded from below.
        long before = System.currentTimeMillis();
        TestConfig.setTestMode(true);
        try {
            launch(new Intent(Intent.ACTION_MAIN));
        } finally {
            // Restored in finally, so a failed launch cannot leave test mode on for later tests.
            TestConfig.setTestMode(false);
        }
        // Test mode stores the device clock, which is at least the time captured before the
        // launch.
        assertTrue(PrefsManager.getInstance().getLong("key_time_for_server", 0) >= before);
        assertTrue(PrefsManager.getInstance().getLong("key_start_app_time", 0) >= before);
    }

    @Test
    public void request4369GoesToThePaymentSdk() {
        UnityPlayerActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Intent paid = new Intent().putExtra("item", "coins_100");
        // PURCHASES is static and grows across tests, so the count is taken as a baseline.
        int bought = GameSdkApi.PURCHASES.size();
        // Another request code is ignored even with RESULT_OK.
        activity.onActivityResult(1234, Activity.RESULT_OK, paid);
        activity.onActivityResult(4369, Activity.RESULT_CANCELED, paid);
        assertEquals(bought, GameSdkApi.PURCHASES.size());
        activity.onActivityResult(4369, Activity.RESULT_OK, paid);
        // Only code 4369 with RESULT_OK records the purchase, and it is appended at the baseline
        // index.
        assertEquals("coins_100", GameSdkApi.PURCHASES.get(bought));
    }

    @Test
    public void remoteConfigReportsAFetchedValueButNotTheDefault() throws Exception {
        UnityPlayerActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Puts plan_b under quiz_ab in the backend map reached through the remote-config
        // accessors.
        com.google.firebase.remoteconfig.a_2.a().f.backend.put("quiz_ab", "plan_b");
        activity.fetchRemoteConfig("quiz_ab", "quiz");
        activity.fetchRemoteConfig("absent_ab", "other");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The first lookups see only defaults, and a default value is never reported, so no 59
        // record exists yet.
        assertFalse(StatisticsManager.RECORDS.stream().anyMatch(r -> r.startsWith("59|")));
        // the fetched values are activated after the first lookup: the next call reads them
        activity.fetchRemoteConfig("absent_ab", "other");
        activity.fetchRemoteConfig("quiz_ab", "quiz");
        await(() -> StatisticsManager.RECORDS.contains("59||quiz|plan_b||"));
        // absent_ab has no fetched value, so even after activation it is not reported.
        assertFalse(StatisticsManager.RECORDS.stream().anyMatch(r -> r.startsWith("59||other|")));
    }
}
