/*
 * Started service that, on each start command, tells the notification scheduler it is running, and
 * asks the scheduler to ensure it is running again when the service is destroyed. START_STICKY
 * asks the system to recreate it after it is killed, and onBind returns null, so clients cannot
 * bind to it.
 */
package com.ralvadex.logoguessing.quiz.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class NotificationService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        NotificationScheduler.getInstance().onServiceStarted();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        NotificationScheduler.getInstance();
        super.onDestroy();
        NotificationScheduler.getInstance().ensureRunning();
    }
}
