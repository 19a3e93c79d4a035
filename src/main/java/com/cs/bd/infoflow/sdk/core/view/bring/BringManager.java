/*
 * shouldShow reads the configured source from ConfigHelper and the close count and last-show time
 * from BannerRecordManager. onBannerClicked launches the configured package. Nothing here writes
 * the record, so callers update it when the banner is shown or closed.
 */
package com.cs.bd.infoflow.sdk.core.view.bring;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;

/**
 * The bring-back banner: due when a source and its image are configured and enough time has passed
 * since it was last shown (a day once it has been closed twice); a tap opens the promoted app.
 */
public class BringManager {

    /**
     * One hour in milliseconds; the second constant is 24 of these, one day.
     */
    public static final long INTERVAL = 60 * 60 * 1000L;
    public static final long INTERVAL_AFTER_CLOSES = 24 * INTERVAL;

    private final Context context;

    public BringManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean shouldShow() {
        ConfigHelper config = ConfigHelper.getInstance(context);
        if (config.getBringId() == null || config.getBringMaterial() == null) {
            return false;
        }
        BannerRecordManager record = BannerRecordManager.getInstance(context);
        // Example: last shown 2 hours ago with 1 close gives 2h >= 1h, so it is due; with 2
        // closes, 2h < 24h, so it is not due.
        long interval = record.getCloseCount() >= 2 ? INTERVAL_AFTER_CLOSES : INTERVAL;
        return System.currentTimeMillis() - record.getLastShowTime() >= interval;
    }

    /**
     * Opens the promoted app when installed, else its store page.
     */
    public void onBannerClicked() {
        String pkg = ConfigHelper.getInstance(context).getBringId();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        }
        // Needed because the context is the application context, which has no task of its own to
        // start an activity into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("BringManager", "onBannerClicked: ", e);
        }
    }
}
