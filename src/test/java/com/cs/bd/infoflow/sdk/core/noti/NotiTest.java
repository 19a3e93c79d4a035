/*
 * Checks the notification path while no SDK is set up, under a plain Application that offers no
 * host hook. The alarm receiver hands the bean to NotiService as JSON. Both that service and
 * NotiJobService wait 10 seconds of main-looper time before posting exactly one notification.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cs.bd.infoflow.sdk.CoreTestSupport;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The notification path before the SDK is set up (a plain Application is no IInitHelper). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotiTest {
    private Context ctx;
    private NotiBean bean;

    @Before
    public void setUp() throws Exception {
        // Clears the SDK singletons, so no set-up left by another test counts as done here.
        CoreTestSupport.reset();
        ctx = RuntimeEnvironment.getApplication();
        // A minimal news bean; its title is what the posted notification must show.
        bean = new NotiBean("n1", InfoBean.TYPE_NEWS, InfoBean.parse("{\"id\":\"n1\",\"type\":1,\"title\":\"Headline\"}"));
    }

    private int posted() {
        // Counts the notifications held by the shadow NotificationManager.
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void alarmBroadcastStartsTheServiceWhichPostsTheNotificationLater() throws Exception {
        new NotiBroadcastReceiver().onReceive(ctx, NotiBroadcastReceiver.createIntent(ctx, bean));
        Intent started = shadowOf((Application) ctx).getNextStartedService();
        // The bean travels as its toString text, which fromJson turns back into a bean with the
        // same id, as the last check confirms.
        assertEquals(bean.toString(), started.getStringExtra("noti_bean"));

        Robolectric.buildService(NotiService.class, started).create().startCommand(0, 1);
        // Nothing is posted during startCommand, because the post is delayed on the main looper.
        assertEquals(0, posted());
        // Moves the main looper's clock 10 seconds ahead, which runs the delayed post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Headline", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("n1", NotiBean.fromJson(bean.toString()).getInfo().getId());
    }

    @Test
    public void jobHandlesTheBeanOnceAfterTenSecondsWhenNotSetUp() throws Exception {
        NotiJobService service = Robolectric.buildService(NotiJobService.class).create().get();
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
        ReflectionHelpers.setField(params, "extras", NotiJobService.buildExtras(bean));
        // true tells the scheduler the job keeps running after onStartJob returns.
        assertTrue(service.onStartJob(params));
        assertEquals(0, posted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Exactly one notification after the delay, so the bean is handled once.
        assertEquals(1, posted());
    }
}
