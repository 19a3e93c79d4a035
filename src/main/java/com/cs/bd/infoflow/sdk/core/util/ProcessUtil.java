/*
 * Compares this process's name with the package name to tell the main process from its other
 * processes.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public final class ProcessUtil {
    /** True when this process is named after the package (true when that cannot be told). */
    public static boolean isMainProcess(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= 28) {
            // From API 28 the name is read directly; earlier versions find it by matching this pid
            // in the running-process list.
            name = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        // A null name counts as main, so a failed lookup still gives true; a process named after
        // the package with a ":remote" suffix gives false.
        return name == null || name.equals(context.getPackageName());
    }
}
