/*
 * A process-wide singleton that getInstance builds once from the application context. The counters
 * go to a preferences file, and BringManager reads them to decide when the banner is due.
 */
package com.cs.bd.infoflow.sdk.core.view.bring;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The bring-back banner's record: closes without a click since the last reset, and the last time
 * it was shown or handled. The "handled" flag lives only in memory, shared by the feed pages.
 */
public class BannerRecordManager {

    private static BannerRecordManager sInstance;

    private final SharedPreferences prefs;
    /**
     * Not persisted, so it starts false in each new process.
     */
    private boolean handled;

    private BannerRecordManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cl_infoflow_bring", Context.MODE_PRIVATE);
    }

    public static synchronized BannerRecordManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BannerRecordManager(context);
        }
        return sInstance;
    }

    public int getCloseCount() {
        // 0 on a fresh install; BringManager switches to its longer interval once this reaches 2.
        return prefs.getInt("close_count", 0);
    }

    public void setCloseCount(int count) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new count.
        prefs.edit().putInt("close_count", count).apply();
    }

    public long getLastShowTime() {
        // 0 means never shown, which makes the banner due at once.
        return prefs.getLong("last_show_time", 0);
    }

    public void setLastShowTime(long time) {
        prefs.edit().putLong("last_show_time", time).apply();
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
