// Stand-in for the maker's keep-alive daemon SDK (com.cs.bd.daemon): boot receiver that restarts the daemon.
package com.cs.bd.daemon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cs.bd.daemon.DaemonManager;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DaemonManager.getInstance().handleIntent(intent);
    }
}
