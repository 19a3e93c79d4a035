/*
 * Broadcast receiver with an empty onReceive, so every broadcast delivered to it is accepted and
 * ignored.
 */
package com.ralvadex.logoguessing.quiz.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
