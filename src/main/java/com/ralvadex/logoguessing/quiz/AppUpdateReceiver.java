/*
 * Empties the app's cache directories whenever a broadcast arrives. The external cache is cleared
 * only while shared storage is mounted, and the internal cache after it. Exceptions thrown while
 * clearing are dropped.
 */
package com.ralvadex.logoguessing.quiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ralvadex.logoguessing.quiz.utils.AppUtils;

public class AppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // getExternalCacheDir can be unavailable when storage is not mounted, so this check
            // guards only the external clear.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // 清除外部存储缓存
                AppUtils.clearDirectory(context.getExternalCacheDir());
            }
            AppUtils.clearDirectory(context.getCacheDir());
        } catch (Exception e) {
        }
    }
}
