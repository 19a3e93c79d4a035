/*
 * Has no binding (onBind returns null) and does no work when started; START_STICKY asks the system
 * to recreate it after it is killed.
 */
package com.ralvadex.logoguessing.quiz.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service of the ":daemonprocess" process, named in the daemon config.
 */
public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
