/*
 * Shows a short toast from a string resource or from text; Toast needs a thread with a looper,
 * usually the main thread.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
