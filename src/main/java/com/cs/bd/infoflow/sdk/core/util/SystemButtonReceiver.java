/*
 * Listens for the close-system-dialogs broadcast and maps its reason extra to a button code.
 * Subclasses receive that code by overriding onButtonPressed.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.content.Intent;

/** Reports the home (1) and recent-apps (2) buttons. */
public class SystemButtonReceiver extends BaseReceiver {
    public static final int BUTTON_HOME = 1;
    public static final int BUTTON_RECENT = 2;

    public SystemButtonReceiver() {
        super("SystemButtonReceiver", Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // Any other reason, or a missing extra, is ignored; calling equals on the literal keeps a
        // null reason from throwing.
        if ("homekey".equals(reason)) {
            onButtonPressed(context, BUTTON_HOME);
        } else if ("recentapps".equals(reason)) {
            onButtonPressed(context, BUTTON_RECENT);
        }
    }

    protected void onButtonPressed(Context context, int whichButton) {
    }
}
