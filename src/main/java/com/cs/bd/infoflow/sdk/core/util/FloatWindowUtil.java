/*
 * Checks overlay permission and picks the window type for a floating window by API level.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

public final class FloatWindowUtil {
    public static boolean hasPermission(Context context) {
        // Below API 23 the permission is treated as granted, so only newer versions ask Settings.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    @SuppressWarnings("deprecation")
    public static int getWindowType(Context context) {
        // From API 26 only TYPE_APPLICATION_OVERLAY is returned; earlier versions get TYPE_PHONE
        // with permission and TYPE_TOAST without it.
        if (Build.VERSION.SDK_INT >= 26) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return hasPermission(context) ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_TOAST;
    }
}
