// Stand-in for the maker's commerce util display helpers: display metrics and dp conversion.
package com.cs.bd.commerce.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DrawUtils {
    private static DisplayMetrics sMetrics;
    private static int sRealWidth;
    private static int sRealHeight;

    public static void resetDensity(Context context) {
        sMetrics = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point(sMetrics.widthPixels, sMetrics.heightPixels);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(p);
        }
        sRealWidth = p.x;
        sRealHeight = p.y;
    }

    private static DisplayMetrics metrics() {
        return sMetrics != null ? sMetrics : Resources.getSystem().getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static boolean isLandScreen() {
        return metrics().widthPixels > metrics().heightPixels;
    }

    public static int getRealWidth() {
        return sRealWidth > 0 ? sRealWidth : metrics().widthPixels;
    }

    public static int getRealHeight() {
        return sRealHeight > 0 ? sRealHeight : metrics().heightPixels;
    }
}
