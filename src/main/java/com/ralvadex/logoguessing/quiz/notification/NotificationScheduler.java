/*
 * ensureRunning keeps the notification keeper going. It schedules a periodic job under JOB_ID when
 * the JobScheduler service exists, and otherwise starts NotificationService directly.
 * onServiceStarted registers a single NotificationMessageReceiver on the application context. It
 * listens for screen on, screen off, unlock and the app's own ACTION_ALARM broadcast.
 */
package com.ralvadex.logoguessing.quiz.notification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralvadex.logoguessing.quiz.GameApplication;

/**
 * Keeps the notification keeper alive (a job, or the service where jobs are not available); the
 * keeper registers the one receiver that shows the evening notification.
 */
public class NotificationScheduler {

    static final int JOB_ID = 4370;
    public static final String ACTION_ALARM = "com.ralvadex.logoguessing.quiz.ALARM";

    private static final NotificationScheduler instance = new NotificationScheduler();

    private NotificationMessageReceiver receiver;

    public static NotificationScheduler getInstance() {
        return instance;
    }

    public void ensureRunning() {
        Context context = GameApplication.getAppContext();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            context.startService(new Intent(context, NotificationService.class));
        } else if (jobScheduler.getPendingJob(JOB_ID) == null) {
            jobScheduler.schedule(new JobInfo.Builder(JOB_ID,
                    new ComponentName(context, NotificationJobService.class))
                    .setPeriodic(15 * 60 * 1000L).build());
        }
    }

    /**
     * Registers the receiver once; it keeps its state for the life of the process.
     */
    public synchronized void onServiceStarted() {
        // The null check runs under the lock, so two starts cannot register two receivers.
        if (receiver != null) {
            return;
        }
        receiver = new NotificationMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Registered at runtime because screen on and off broadcasts are not delivered to
        // receivers declared in the manifest.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ACTION_ALARM);
        // Registered on the application context so it outlives the caller; nothing here
        // unregisters it.
        GameApplication.getAppContext().registerReceiver(receiver, filter);
    }
}
