/*
 * Receives any broadcast it is registered for and passes the intent to the daemon manager. It then
 * calls the notification scheduler's ensureRunning, so each delivery, whatever its action, also
 * acts as a wake-up for notification scheduling.
 */
package com.ralvadex.logoguessing.quiz.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cs.bd.daemon.DaemonManager;
import com.ralvadex.logoguessing.quiz.notification.NotificationScheduler;

/**
 * 通用广播
 *
 */
public class MainReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent){

        DaemonManager.getInstance().handleIntent(intent);

        NotificationScheduler.getInstance().ensureRunning();
    }
}
