/*
 * Schedules and posts the feed notification. refresh takes the first item of the FOR_YOU cache,
 * wraps it in a NotiBean and schedules it after the AB interval. It uses JobScheduler on API 26
 * and up, and an RTC_WAKEUP alarm below that. The static handleNotiBean takes the bean's JSON and
 * posts a notification whose tap opens InfoFlowActivity. Show and reject times live in their own
 * "cl_infoflow_noti" preferences, separate from ConfigHelper's.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowActivity;

import java.util.List;

/**
 * The feed notification: refresh() schedules the next one (after the AB's hours, or minutes in
 * debug) with the newest cached feed item; handleNotiBean posts it, its tap opening the feed.
 */
public class NotiSettings {
    private static final String TAG = "NotiSettings";
    private static final String CHANNEL = "cl_infoflow";
    /**
     * One id serves both as the notification id and as the content intent's request code, so each
     * post replaces the previous notification and cancelNotification removes it.
     */
    private static final int NOTI_ID = 0x1F0;
    /**
     * Scheduling under a fixed job id replaces any pending job, so on API 26 and up only one
     * notification waits at a time.
     */
    private static final int JOB_ID = 0x1F0;
    private static NotiSettings sInstance;
    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * When true, each AB hour counts as one minute.
     */
    private boolean mUseMinuteAsHour;

    private NotiSettings(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences("cl_infoflow_noti", Context.MODE_PRIVATE);
    }

    public static synchronized NotiSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotiSettings(context);
        }
        return sInstance;
    }

    public NotiSettings setUseMinuteAsHour(boolean useMinuteAsHour) {
        mUseMinuteAsHour = useMinuteAsHour;
        return this;
    }

    public void refresh() {
        ConfigHelper config = ConfigHelper.getInstance(mContext);
        // Both the user's notification switch and the AB "enable" flag must be on. Otherwise
        // nothing is scheduled and any earlier schedule is left in place.
        if (!config.isNotificationEnabled() || !config.isAbAllowed()) {
            LogUtil.d(TAG, "refresh: notifications off");
            return;
        }
        List<InfoBean> items = InfoFlowConfig.FOR_YOU.getLoader().readCache(mContext);
        if (items.isEmpty()) {
            LogUtil.d(TAG, "refresh: no item to notify");
            return;
        }
        // The first cached item is the one that gets notified.
        InfoBean info = items.get(0);
        NotiBean bean = new NotiBean(info.getId(), info.getType(), info);
        // Example: the default 8 hours gives 8 × 3,600,000 = 28,800,000 ms, or 480,000 ms when
        // minutes stand in for hours. The long factors keep the product from overflowing int.
        long delay = config.getNotiIntervalHours() * (mUseMinuteAsHour ? 60_000L : 3_600_000L);
        if (Build.VERSION.SDK_INT >= 26) {
            // setMinimumLatency only sets the earliest start; the system may run the job later.
            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(mContext, NotiJobService.class))
                    .setMinimumLatency(delay).setExtras(NotiJobService.buildExtras(bean)).build();
            ((JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
        } else {
            // FLAG_UPDATE_CURRENT lets a matching pending broadcast take the new bean's extras.
            // The alarm time is wall-clock now plus the delay.
            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, NotiBroadcastReceiver.createIntent(mContext, bean),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE))
                    .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pi);
        }
        LogUtil.d(TAG, "refresh: next notification in ms ", delay);
    }

    public static void handleNotiBean(Context context, String beanJson) {
        NotiBean bean;
        try {
            // A malformed string is logged and dropped instead of being thrown to the caller.
            bean = NotiBean.fromJson(beanJson);
        } catch (Exception e) {
            LogUtil.e(TAG, "handleNotiBean: bad bean ", e);
            return;
        }
        // Only the user switch is checked at posting time; the AB flag was checked when the
        // notification was scheduled.
        if (bean.getInfo() == null || !ConfigHelper.getInstance(context).isNotificationEnabled()) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // A channel is required on API 26 and up. Creating one that already exists does not
            // reset the user's settings for it.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "News", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(bean.getInfo().getTitle())
                .setContentText(bean.getInfo().getSource())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, NOTI_ID, InfoFlowActivity.newNotiIntent(context, bean),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        nm.notify(NOTI_ID, builder.build());
    }

    /** The statistics click type of a notification type. */
    public static int getClickType(int notiType) {
        // Example: TYPE_VIDEO gives 2, TYPE_NEWS gives 1, and any other type gives 0.
        return notiType == InfoBean.TYPE_VIDEO ? 2 : notiType == InfoBean.TYPE_NEWS ? 1 : 0;
    }

    /**
     * Removes the notification posted under the shared id, if it is still showing.
     */
    public void cancelNotification() {
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTI_ID);
    }

    public long getLastShowTime() {
        // Stays 0 until a show time has been stored.
        return mPrefs.getLong("last_show", 0);
    }

    public void setLastShowTime(long time) {
        mPrefs.edit().putLong("last_show", time).apply();
    }

    public long getLastRejectTime() {
        return mPrefs.getLong("last_reject", 0);
    }

    public void setLastRejectTime(long time) {
        mPrefs.edit().putLong("last_reject", time).apply();
    }
}
