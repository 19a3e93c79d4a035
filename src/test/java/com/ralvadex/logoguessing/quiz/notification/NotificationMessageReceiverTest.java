/*
 * Tests the daily notification flow. On each unlock NotificationMessageReceiver asks the time
 * server for the current time and stores it. It then decides from the app start time, the last
 * show time and the stored copies whether to show a notification. Copies are a JSON array walked
 * by an index in preferences, and only circle copies are reused after a full round. The remind
 * button and failed time requests both retry through an alarm broadcast. Each test starts from
 * cleared preferences and an app start at 10:00 on day 0.
 */
package com.ralvadex.logoguessing.quiz.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cs.statistic.StatisticsManager;
import com.ralvadex.logoguessing.quiz.R;
import com.ralvadex.logoguessing.quiz.UnityPlayerActivity;
import com.ralvadex.logoguessing.quiz.daemon.MainReceiver;
import com.ralvadex.logoguessing.quiz.daemon.MainService;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import stubserver.AppRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessageReceiverTest {

    /**
     * Three copies; the first and third have circle "1". The first title's emoji marker is
     * replaced by the character itself.
     */
    static final String COPIES = "[{\"title_copy\":\"Logo of the day <emoji>1F3C6<emoji>\",\"content_copy\":\"A new logo\",\"copy_ordinal\":\"1\",\"circle\":\"1\"},"
            + "{\"title_copy\":\"Can you name it?\",\"content_copy\":\"Hard one\",\"copy_ordinal\":\"2\",\"circle\":\"0\"},"
            + "{\"title_copy\":\"Free hint\",\"content_copy\":\"Claim it\",\"copy_ordinal\":\"3\",\"circle\":\"1\"}]";

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final PrefsManager prefs = PrefsManager.getInstance();
    private final NotificationMessageReceiver receiver = new NotificationMessageReceiver();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        AppRoutes.install();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void reset() {
        // Drops any activity instance left by earlier tests in the same process.
        UnityPlayerActivity.currentInstance = null;
        StatisticsManager.RECORDS.clear();
        for (String k : new String[]{"key_notification_later_show_times", "key_notification_data_index"}) {
            prefs.putInt(k, 0);
        }
        for (String k : new String[]{"key_last_show_notification_time", "key_notification_later_time", "key_time_for_server"}) {
            prefs.putLong(k, 0);
        }
        prefs.putBoolean("key_notification_show_again", false);
        prefs.putBoolean("key_notification_data_use_circle", false);
        // An empty popup config, so unlocks here do not also start the mini popup.
        prefs.putString("key_mini_popup_ab", "");
        prefs.putString("key_notification_data", COPIES);
        prefs.putLong("key_start_app_time", at(0, 10));
    }

    static long at(int day, int hour) {
        // Returns epoch millis for the given hour on a fixed base day plus day, in the default
        // time zone. Seconds and millis are zeroed, so equal arguments always give equal values.
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, 1 + day, hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The phone is unlocked while the time server says it is `time` (0: the server fails). */
    private void unlockAt(long time) throws Exception {
        // For time 0 the route answers null, which the receiver treats as a failed request.
        StubServer.route("/adv_time/time/getCurrentTime", (p, q, b) -> time == 0 ? null : "{\"currentTime\":" + time + "}");
        // The retry counter before this unlock; a failed request is detected by its increase.
        int tries = prefs.getInt("key_notification_later_show_times", 0);
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        receiver.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        // Up to 100 rounds of 30 ms. A success means the server time was stored; a failure means
        // the retry counter went up.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            if (time == 0 ? prefs.getInt("key_notification_later_show_times", 0) > tries
                    : prefs.getLong("key_time_for_server", 0) == time) {
                return;
            }
        }
        throw new AssertionError("no answer from the time server");
    }

    private List<Notification> shown() {
        return shadowOf(nm).getAllNotifications();
    }

    private String shownTitle() {
        return shown().get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void eveningNotificationOnceADayFromTheNextDay() throws Exception {
        // The evening of the start day shows nothing, and 17:00 the next day is still too early.
        unlockAt(at(0, 20));
        unlockAt(at(1, 17));
        assertEquals(0, shown().size());

        unlockAt(at(1, 19));
        assertEquals("Logo of the day \uD83C\uDFC6", shownTitle());
        // The show record carries the first copy's ordinal.
        assertTrue(StatisticsManager.RECORDS.contains("103|lqf_push_show||1|1|"));
        Notification n = shown().get(0);
        assertEquals(R.layout.message_notification_layout, n.bigContentView.getLayoutId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the notification body opens the game with entrance notification, the copy
        // ordinal as data_id, and click_type 3. That launch is the one the activity test tracks
        // and uses to clear notifications.
        assertEquals("notification 1 3", open.getStringExtra("entrance") + " " + open.getStringExtra("data_id") + " " + open.getStringExtra("click_type"));

        nm.cancelAll();
        // Later the same day shows nothing, because there is one notification a day.
        unlockAt(at(1, 22));
        assertEquals(0, shown().size());
        unlockAt(at(2, 19));
        // The next evening the index has moved on to the second copy.
        assertEquals("Can you name it?", shownTitle());
    }

    @Test
    public void nothingWithoutCopies() throws Exception {
        prefs.putString("key_notification_data", "");
        unlockAt(at(1, 20));
        assertEquals(0, shown().size());
    }

    @Test
    public void remindButtonGivesHourlyRemindersUntilSix() throws Exception {
        unlockAt(at(1, 19));
        // The remind button's alarm with click_type 2 records a click and removes the shown
        // notification.
        receiver.onReceive(app, new Intent(NotificationScheduler.ACTION_ALARM).putExtra("click_type", "2"));
        assertEquals(0, shown().size());
        assertTrue(StatisticsManager.RECORDS.contains("103|lqf_push_click||1|2|"));

        // Half an hour later is too soon; a full hour later a reminder shows.
        unlockAt(at(1, 19) + 30 * 60000L);
        assertEquals(0, shown().size());
        unlockAt(at(1, 20));
        assertEquals(1, shown().size());

        prefs.putBoolean("key_notification_show_again", true);
        // Six reminders have already been given, so the next unlock shows nothing and clears
        // show_again.
        prefs.putInt("key_notification_later_show_times", 6);
        nm.cancelAll();
        unlockAt(at(1, 23));
        assertEquals(0, shown().size());
        assertFalse(prefs.getBoolean("key_notification_show_again"));
    }

    @Test
    public void failedTimeRequestRetriesThroughAlarmUpToSixTimes() throws Exception {
        unlockAt(0);
        // A failed time request broadcasts an ACTION_ALARM intent as its retry.
        assertEquals(NotificationScheduler.ACTION_ALARM, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // With five retries counted, the next failure is the sixth, so no further alarm is
        // broadcast and the count stays at one.
        prefs.putInt("key_notification_later_show_times", 5);
        unlockAt(0);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void afterAFullRoundOnlyCircleCopiesShow() throws Exception {
        // Index 2 is the last copy, so showing it completes a round and turns on circle mode.
        prefs.putInt("key_notification_data_index", 2);
        unlockAt(at(1, 19));
        assertEquals("Free hint", shownTitle());
        assertTrue(prefs.getBoolean("key_notification_data_use_circle"));
        // Index 1 points at the second copy, which has no circle flag. In circle mode it is
        // skipped and the third copy shows again.
        prefs.putInt("key_notification_data_index", 1);
        nm.cancelAll();
        unlockAt(at(2, 19));
        assertEquals("Free hint", shownTitle());
    }

    @Test
    public void keeperServicesRegisterOneReceiver() {
        // onStartJob returns false even when given a null parameter.
        assertFalse(Robolectric.buildService(NotificationJobService.class).create().get().onStartJob(null));
        // Two starts on separate service instances still leave exactly one receiver listening for
        // four actions.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 2);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof NotificationMessageReceiver
                        && w.intentFilter.countActions() == 4).count());

        // Any intent makes MainReceiver start MainService.
        new MainReceiver().onReceive(app, new Intent("any"));
        assertEquals(MainService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        // The job is pending under the scheduler's JOB_ID.
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(NotificationScheduler.JOB_ID));
    }
}
