/*
 * Receives the statistics broadcast, checks its action and a nonzero type extra, then does the
 * work on a background executor. When the type matches the number held in a string resource, it
 * uploads statistics, stores the upload time and schedules the next alarm from a freshly created
 * task.
 */
package com.ralvadex.logoguessing.quiz.statistic.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvadex.logoguessing.quiz.R;
import com.ralvadex.logoguessing.quiz.statistic.StatisticExecutor;
import com.ralvadex.logoguessing.quiz.statistic.StatisticUploader;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;

/**
 * 广播接收封装
 */
public class AlarmStatisticReceiver extends BroadcastReceiver {
    /**
     * Set while the background work runs so that broadcasts arriving meanwhile return early;
     * volatile makes the executor thread's writes visible to onReceive.
     */
    private volatile boolean uploading = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (uploading) {
            return;
        }

        String action = intent.getAction();
        if (!"com.ralvadex.logoguessing.quiz.STATISTIC".equals(action)) {
            return;
        }

        // A missing extra reads as 0, which is treated as nothing to do.
        final int statisticType = intent.getIntExtra("key_statistic_type", 0);
        if (statisticType == 0) {
            return;
        }

        // 异步执行统计任务
        StatisticExecutor.execute(new Runnable() {
            @Override
            public void run() {
                uploading = true;
                try {
                    // A resource that is not a whole number throws NumberFormatException here,
                    // which the catch below swallows.
                    if (statisticType == Integer.parseInt(context.getString(R.string.zaltanex_105function_id))) {
                        StatisticUploader.upload();
                        // Written only after upload returns without throwing, so a failed upload
                        // leaves the previous time stored.
                        PrefsManager.getInstance().putLong("statistic_last_upload_time", System.currentTimeMillis());
                        // 重新设置闹钟
                        StatisticAlarmTask task = StatisticAlarmTask.create(context);
                        // Rescheduling is reached only on the successful path, so an exception in
                        // upload also skips it.
                        StatisticAlarmTask.schedule(task.context, task.interval);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Placed after the catch, so the flag is cleared whether or not the work threw.
                uploading = false;
            }
        });
    }
}
