// Stand-in for the maker's keep-alive daemon SDK (com.cs.bd.daemon): a broadcast restarts the configured service.
package com.cs.bd.daemon;

import android.content.Intent;

public class DaemonManager {
    private static final DaemonManager INSTANCE = new DaemonManager();

    public static DaemonManager getInstance() {
        return INSTANCE;
    }

    public void handleIntent(Intent intent) {
        a_2.a().startPersistent();
    }
}
