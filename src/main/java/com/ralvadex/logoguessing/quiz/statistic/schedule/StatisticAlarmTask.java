/*
 * create works out how long remains until the next upload is due, from the last upload time in
 * PrefsManager. schedule sets a one-shot wake-up alarm that broadcasts to AlarmStatisticReceiver
 * after that delay.
 */
package com.ralvadex.logoguessing.quiz.statistic.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralvadex.logoguessing.quiz.R;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;

/**
 * The alarm of the periodic statistics upload.
 */
public class StatisticAlarmTask {

    static final long PERIOD = 8 * 60 * 60 * 1000L;

    public Context context;
    /** Time left until the next upload is due. */
    public long interval;

    public static StatisticAlarmTask create(Context context) {
        StatisticAlarmTask task = new StatisticAlarmTask();
        task.context = context.getApplicationContext();
        long since = System.currentTimeMillis() - PrefsManager.getInstance().getLong("statistic_last_upload_time", 0L);
        // A last upload 3 h ago gives 8 h − 3 h = 5 h. A stored 0 (never uploaded), or an upload
        // more than 8 h ago, gives 0, so the alarm is due at once.
        task.interval = Math.max(0L, PERIOD - since);
        return task;
    }

    public static void schedule(Context context, long interval) {
        Intent intent = new Intent("com.ralvadex.logoguessing.quiz.STATISTIC");
        intent.setClass(context, AlarmStatisticReceiver.class);
        // The function id resource must hold an integer, or parseInt throws.
        intent.putExtra("key_statistic_type", Integer.parseInt(context.getString(R.string.zaltanex_105function_id)));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new schedule
        // replaces the pending alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pi);
    }
}
