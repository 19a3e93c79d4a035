/*
 * Runs the info-flow SDK's set-up through the application's host hook against the StubServer
 * routes, then checks what init leaves behind. That is the lock file, one receiver of each kind,
 * the repeating AB alarm, the stored AB answer, the visible edge and the scheduled notification
 * job. Other tests cover the user and forced switches, the edge broadcasts, the notification tap,
 * opening the feed before set-up, the eight-hour AB window and a lock held by another channel.
 * Each test starts from CoreTestSupport.reset and a copied feed cache, and the server runs once
 * for the whole class.
 */
package com.cs.bd.infoflow.sdk;

import static com.cs.bd.infoflow.sdk.CoreTestSupport.abAlarm;
import static com.cs.bd.infoflow.sdk.CoreTestSupport.drain;
import static com.cs.bd.infoflow.sdk.CoreTestSupport.receivers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.InfoFlowReceiver;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.modules.InfoFlowEdge;
import com.cs.bd.infoflow.sdk.core.noti.NotiJobService;
import com.cs.bd.infoflow.sdk.core.util.NetworkReceiver;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowActivity;
import com.cs.bd.infoflow.sdk.core.view.base.ProxyActivity;
import com.cs.bd.infoflow.sdk.core.wrapper.IInitHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import stubserver.CoreRoutes;
import stubserver.StubServer;

/** Set-up through the app's host hook (GameApplication is the IInitHelper), against the AB stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InfoFlowSdkTest {
    /**
     * One hour in milliseconds, the unit of the AB window and notification delay checks.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; the CoreRoutes answer the SDK's requests in every test.
        StubServer.start();
        CoreRoutes.install();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Without this, an earlier test's singletons stay set, and init skips its work as it does
        // on the second call in initRunsOnce.
        CoreTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // a feed visited before: its first page is the cache the notification is made from
        Files.copy(Paths.get("stubs/data/news/foryou/0.json"), new File(app.getFilesDir(), "cl_infoflow_cache_foryou.json").toPath());
    }

    private InfoFlowSdk setUpSdk() throws Exception {
        // autoInit is expected to return true and queue the rest of init in the background. drain
        // lets that work finish before the instance is read.
        assertTrue(InfoFlowCore.autoInit(app));
        drain();
        return InfoFlowSdk.getInstance(app);
    }

    @Test
    public void hostHookSetUpRunsInitToTheEnd() throws Exception {
        InfoFlowSdk sdk = setUpSdk();
        assertTrue(sdk.isSetup());
        assertEquals("BD1.5", sdk.getSdkVersionCode());
        assertTrue(new File(app.getFilesDir(), "configs/cl_infoflow/infoflow.lock").exists());
        assertEquals(1, receivers(InfoFlowReceiver.class).size());
        assertEquals(1, receivers(NetworkReceiver.class).size());
        // The AB alarm is expected to repeat every 8 hours.
        assertEquals(8 * HOUR, abAlarm().getIntervalMs());
        // the AB answer of the stand-in server is stored: it allows the info flow as the edge
        assertTrue(sdk.isRemoteSwitchEnable());
        // A positive time shows the AB request was made and its time stored.
        assertTrue(ConfigHelper.getInstance(app).getLastAbRequestTime() > 0);
        assertTrue(InfoFlowEdge.getInstance(app).isVisible());
        // the notification settings scheduled the next feed notification (8 h, the AB's noti_hours)
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(NotiJobService.class.getName(), job.getService().getClassName());
        assertEquals(8 * HOUR, job.getMinLatencyMillis());
    }

    @Test
    public void switchesChangeWhatTheyName() throws Exception {
        InfoFlowSdk sdk = setUpSdk();
        InfoFlowEdge edge = InfoFlowEdge.getInstance(app);
        // Before the user has touched the settings switch, a plain set succeeds and the edge
        // follows it.
        assertTrue(sdk.setUserSwitchEnable(false));
        assertFalse(sdk.isUserSwitchEnable());
        assertFalse(edge.isVisible());
        // once the user switched it in the settings, only the forced call changes it
        ConfigHelper.getInstance(app).setInstantWidgetEnabled(false);
        assertTrue(sdk.isUserOnceChangedInfoFlowSwitch());
        // Refused now: the call returns false and leaves the switch off.
        assertFalse(sdk.setUserSwitchEnable(true));
        assertFalse(sdk.isUserSwitchEnable());
        // The forced call goes past the user-changed mark and shows the edge again.
        sdk.forceUserSwitchEnable(true);
        assertTrue(sdk.isUserSwitchEnable());
        assertTrue(edge.isVisible());
        sdk.setAdEnable(false);
        assertFalse(sdk.isAdEnable());
    }

    @Test
    public void forceBroadcastsShowAndHideTheEdge() throws Exception {
        InfoFlowSdk sdk = setUpSdk();
        InfoFlowEdge edge = InfoFlowEdge.getInstance(app);
        // The broadcast reaches the receiver through the main looper, so the looper is idled
        // before checking.
        app.sendBroadcast(new Intent(InfoFlowReceiver.ACTION_FORCE_HIDE_EDGE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edge.isVisible());
        sdk.forceUserSwitchEnable(false);
        // The show broadcast wins over a user switch that was forced off.
        app.sendBroadcast(new Intent(InfoFlowReceiver.ACTION_FORCE_SHOW_EDGE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edge.isVisible());
    }

    @Test
    public void scheduledNotificationIsPostedAndItsTapOpensTheFeed() throws Exception {
        setUpSdk();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        // The parameters carry only the pending job's extras, so the service reads the bean the
        // scheduler stored with the job.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
        ReflectionHelpers.setField(params, "extras", job.getExtras());
        // Because the SDK is set up, the notification is expected at once, unlike the 10-second
        // delay that NotiTest checks before set-up.
        assertTrue(Robolectric.buildService(NotiJobService.class).create().get().onStartJob(params));

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("City council approves new bike lanes", n.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent records an activity start, which the shadow application hands
        // back next.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(2, tap.getIntExtra("open_from", 0));
        // the host builds the feed screen named in the intent (the feed's own life is the feed's tests)
        assertTrue(Robolectric.buildActivity(ProxyActivity.class, tap).get().getProxy() instanceof InfoFlowActivity);
    }

    @Test
    public void feedOpenedBeforeSetUpRunsTheHostHookAndItsCloseReachesTheExitListener() {
        Activity[] exited = new Activity[1];
        // No set-up has run here, so creating the feed screen is itself expected to run the host
        // hook.
        InfoFlowSdk.getInstance(app).setInfoFlowExistListener(activity -> exited[0] = activity);
        ActivityController<ProxyActivity> feed = Robolectric.buildActivity(ProxyActivity.class,
                InfoFlowActivity.newIntent(app, InfoFlowActivity.class)).create();
        assertTrue(InfoFlowSdk.getInstance(app).isSetup());
        assertTrue(feed.get().getProxy() instanceof InfoFlowActivity);
        // Destroying the host activity is expected to pass that same activity to the exit
        // listener.
        feed.destroy();
        assertSame(feed.get(), exited[0]);
    }

    @Test
    public void abIsAskedOnlyOutsideTheEightHourWindowUnlessParamsChange() throws Exception {
        long now = System.currentTimeMillis();
        // An AB request 3 hours ago is inside the 8-hour window, so set-up skips the request and
        // the remote switch stays off. The alarm is then set for 8 - 3 = 5 hours from now, within
        // a minute.
        app.getSharedPreferences("cl_infoflow_config", Context.MODE_PRIVATE).edit().putLong("ab_time", now - 3 * HOUR).commit();
        InfoFlowSdk sdk = setUpSdk();
        assertFalse(sdk.isRemoteSwitchEnable());
        assertEquals(5 * HOUR, abAlarm().getTriggerAtMs() - now, 60_000);
        // the host hook run again changes the params: a forced AB request
        ((IInitHelper) app).initInfoFlow();
        // The second drain lets the forced request finish and store its answer.
        drain();
        assertTrue(sdk.isRemoteSwitchEnable());
    }

    @Test
    public void initRunsOnce() throws Exception {
        setUpSdk();
        ((IInitHelper) app).initInfoFlow();
        // Both the host hook and a direct init call are repeated, and neither may register a
        // second receiver.
        InfoFlowCore.getInstance().init();
        drain();
        assertEquals(1, receivers(InfoFlowReceiver.class).size());
        assertEquals(1, receivers(NetworkReceiver.class).size());
    }

    @Test
    public void lockHeldElsewhereStopsInit() throws Exception {
        File lock = new File(app.getFilesDir(), "configs/cl_infoflow/infoflow.lock");
        lock.getParentFile().mkdirs();
        // The test holds an exclusive lock on the SDK's lock file for the whole block, so the SDK
        // cannot take it.
        try (FileChannel other = new RandomAccessFile(lock, "rw").getChannel()) {
            other.lock();
            InfoFlowSdk sdk = setUpSdk();
            // Set-up still reports done, but init stopped before registering receivers, setting
            // the AB alarm or making the AB request.
            assertTrue(sdk.isSetup());
            assertTrue(receivers(InfoFlowReceiver.class).isEmpty());
            assertNull(abAlarm());
            assertFalse(sdk.isRemoteSwitchEnable());
        }
    }
}
