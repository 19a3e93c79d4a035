/*
 * Drives InfoFlowDebugActivity's widgets and write-out button, then checks the properties LockFile
 * reads back and what the next autoInit does with them. A test push ad id and the hour-as-minute
 * switch reach AdFormat and the notification delay. Switching the SDK off on the debug screen
 * still leaves set-up reported, but init stops.
 */
package com.cs.bd.infoflow.sdk.core.helper;

import static com.cs.bd.infoflow.sdk.CoreTestSupport.abAlarm;
import static com.cs.bd.infoflow.sdk.CoreTestSupport.drain;
import static com.cs.bd.infoflow.sdk.CoreTestSupport.receivers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.cs.bd.infoflow.sdk.CoreTestSupport;
import com.cs.bd.infoflow.sdk.InfoFlowSdk;
import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.InfoFlowReceiver;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.AdFormat;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import stubserver.CoreRoutes;
import stubserver.StubServer;

/** The debug screen writes the config file that the next set-up's init reads. */
@RunWith(RobolectricTestRunner.class)
public class InfoFlowDebugActivityTest {
    private InfoFlowDebugActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        CoreRoutes.install();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.reset();
        // setup() runs the activity up to resumed, so its views can be changed and clicked.
        activity = Robolectric.buildActivity(InfoFlowDebugActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // AdFormat is not among the classes CoreTestSupport.reset clears, so the test id set
        // through the debug config is put back here before later tests run.
        AdFormat.setPushTestAdId(-1);
    }

    @Test
    public void writtenTestIdsAndMinuteHoursAreUsedByTheNextInit() throws Exception {
        // Gives the notification a cached feed page to be built from.
        Files.copy(Paths.get("stubs/data/news/foryou/0.json"), new File(activity.getFilesDir(), "cl_infoflow_cache_foryou.json").toPath());
        ((ToggleButton) activity.findViewById(R.id.toggle_infoflow_debug_enable_push_ab_hour_as_minute)).setChecked(true);
        ((EditText) activity.findViewById(R.id.edit_infoflow_debug_push_test_ad_id)).setText("42");
        // Writes the screen's fields to the config file; the id stays text in the properties.
        activity.findViewById(R.id.button_infoflow_write_out).performClick();
        Properties p = LockFile.getInstance(activity).getProperties();
        assertEquals("42", p.get("push_test_ad_id"));
        // The inner test id field was left unfilled, and no key is expected for it.
        assertFalse(p.containsKey("inner_test_ad_id"));

        assertTrue(InfoFlowCore.autoInit(activity.getApplicationContext()));
        drain();
        // The next init read the written file and set the push ad id from it.
        assertEquals(42, AdFormat.getPushAdId());
        // when the network comes back, the next notification is counted in minutes
        activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // With hours counted as minutes, the AB's 8-hour notification delay becomes 8 × 60,000 =
        // 480,000 ms.
        assertEquals(8 * 60_000L, jobs.getAllPendingJobs().get(0).getMinLatencyMillis());
    }

    @Test
    public void disabledInTheDebugConfigStopsInit() throws Exception {
        ((ToggleButton) activity.findViewById(R.id.toggle_infoflow_debug_enable_cl)).setChecked(false);
        activity.findViewById(R.id.button_infoflow_write_out).performClick();

        assertTrue(InfoFlowCore.autoInit(activity.getApplicationContext()));
        drain();
        // Set-up is reported even though init stopped: no receiver is registered and no AB alarm
        // is set.
        assertTrue(InfoFlowSdk.getInstance(activity).isSetup());
        assertTrue(receivers(InfoFlowReceiver.class).isEmpty());
        assertNull(abAlarm());
    }
}
