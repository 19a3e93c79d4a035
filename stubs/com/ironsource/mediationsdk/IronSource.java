// Stand-in for the IronSource mediation SDK: keeps whether the host activity is paused.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static boolean paused;

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }
}
