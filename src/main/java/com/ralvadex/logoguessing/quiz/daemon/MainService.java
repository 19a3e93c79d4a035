/*
 * Started service with no binding that, on every start command, makes sure the notification keeper
 * is scheduled or running, and returns START_STICKY so the system restarts it after a kill.
 */
package com.ralvadex.logoguessing.quiz.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralvadex.logoguessing.quiz.notification.NotificationScheduler;

/**
 * Keep-alive service of the main process, named in the daemon config.
 */
public class MainService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationScheduler.getInstance().ensureRunning();
        return START_STICKY;
    }
}
