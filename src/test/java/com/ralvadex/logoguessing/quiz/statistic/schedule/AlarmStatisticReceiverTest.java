/*
 * Checks the scheduled statistics receiver. A broadcast with the statistic action and type 105
 * queues one upload on the statistics executor, stores the upload time and arms the next alarm at
 * least one period later. Any other action or type, or a missing type, is ignored. Each test
 * resets the shared records and stored time, and drains the executor before asserting.
 */
package com.ralvadex.logoguessing.quiz.statistic.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.cs.statistic.StatisticsManager;
import com.ralvadex.logoguessing.quiz.statistic.StatisticExecutor;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlarmStatisticReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AlarmStatisticReceiver receiver = new AlarmStatisticReceiver();

    @Before
    public void clear() {
        // The record list and preferences are process-wide, so without this reset, counts and
        // times from an earlier test would leak in.
        StatisticsManager.RECORDS.clear();
        PrefsManager.getInstance().putLong("statistic_last_upload_time", 0);
    }

    private static Intent alarm(int type) {
        return new Intent("com.ralvadex.logoguessing.quiz.STATISTIC").putExtra("key_statistic_type", type);
    }

    /** Waits until the statistics executor has run what was queued before. */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        StatisticExecutor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private long uploads() {
        return StatisticsManager.RECORDS.stream().filter(r -> r.startsWith("105|")).count();
    }

    @Test
    public void uploadsStoresTheTimeAndRearmsTheAlarm() throws Exception {
        // Taken before the broadcast, so it is a lower bound for both checks: with before at 1000,
        // the stored time must be at least 1000 and the trigger at least 1000 plus PERIOD.
        long before = System.currentTimeMillis();
        receiver.onReceive(app, alarm(105));
        drain();
        assertEquals(1, uploads());
        assertTrue(PrefsManager.getInstance().getLong("statistic_last_upload_time", 0) >= before);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(next);
        assertTrue(next.getTriggerAtMs() >= before + StatisticAlarmTask.PERIOD);
    }

    @Test
    public void otherTypesAndActionsAreIgnored() throws Exception {
        receiver.onReceive(app, alarm(104));
        receiver.onReceive(app, new Intent("com.ralvadex.logoguessing.quiz.OTHER").putExtra("key_statistic_type", 105));
        receiver.onReceive(app, new Intent("com.ralvadex.logoguessing.quiz.STATISTIC"));
        drain();
        assertEquals(0, uploads());
    }

    @Test
    public void aBroadcastDuringAnUploadIsDropped() throws Exception {
        // the upload blocks on the records list while the test holds it
        synchronized (StatisticsManager.RECORDS) {
            receiver.onReceive(app, alarm(105));
            // The pause gives the first upload time to reach the held list and block there, so the
            // second broadcast arrives while that upload is still running.
            Thread.sleep(300);
            receiver.onReceive(app, alarm(105));
        }
        // Drain only after the block has released the list: inside it, the queued marker would
        // wait behind the blocked upload until the await timed out.
        drain();
        assertEquals(1, uploads());
    }
}
