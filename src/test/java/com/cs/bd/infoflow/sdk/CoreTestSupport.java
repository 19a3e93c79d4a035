/*
 * Test helpers for the info-flow SDK under Robolectric. reset nulls the static singletons of the
 * listed SDK classes and empties the Wrappers map, so each test builds them again. drain lets
 * queued background work, and the main-thread work it posts, run to the end. receivers and abAlarm
 * read what the SDK registered with the shadow application and alarm manager.
 */
package com.cs.bd.infoflow.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Looper;

import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.helper.LockFile;
import com.cs.bd.infoflow.sdk.core.modules.EdgeManager;
import com.cs.bd.infoflow.sdk.core.modules.InfoFlowEdge;
import com.cs.bd.infoflow.sdk.core.noti.NotiSettings;
import com.cs.bd.infoflow.sdk.core.util.InfoFlowBroadcaster;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Process-wide singletons outlive a Robolectric test: reset them; wait for the SDK's threads. */
public final class CoreTestSupport {

    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{InfoFlowSdk.class, InfoFlowCore.class, ConfigHelper.class, NotiSettings.class, EdgeManager.class,
                InfoFlowEdge.class, LockFile.class, CustomAlarmManager.class, InfoFlowBroadcaster.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final reference fields are nulled. Final statics cannot be set
                // through Field.set, and primitives cannot take null, so primitive counters and
                // flags keep their values across tests.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The map is emptied in place rather than nulled, so the field still holds the same map
        // object.
        Field map = Wrappers.class.getDeclaredField("sMap");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
    }

    /** Runs the background work queued so far and what it posts to the main thread, a few rounds deep. */
    public static void drain() throws Exception {
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // The marker task counts the latch down when the executor reaches it. The result of
            // the 10-second wait is not checked, so a stuck executor only slows the round down.
            CustomThreadExecutorProxy.getInstance().execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            // Runs the main-thread messages posted so far. A task posted from there back to the
            // executor is picked up by the next round, for four rounds in all.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The receivers of the given type registered in code with the application. */
    public static List<BroadcastReceiver> receivers(Class<?> type) {
        List<BroadcastReceiver> found = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // isInstance also matches subclasses of the given type.
            if (type.isInstance(w.getBroadcastReceiver())) {
                found.add(w.getBroadcastReceiver());
            }
        }
        return found;
    }

    /** The SDK's repeating AB alarm ("InfoFlowSdk", id 12), or null. */
    public static ScheduledAlarm abAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms set with a listener have no PendingIntent and are skipped. The first alarm
            // whose saved action is the package name followed by ".InfoFlowSdk.12" is returned.
            if (a.operation != null && (app.getPackageName() + ".InfoFlowSdk.12").equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }
}
