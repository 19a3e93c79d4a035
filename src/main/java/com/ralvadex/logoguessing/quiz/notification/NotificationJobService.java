/*
 * Job service that, when a scheduled job fires, tells the notification scheduler its service has
 * started. When the system stops a job early, it asks the scheduler to ensure it is running again.
 */
package com.ralvadex.logoguessing.quiz.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.base.http.LogUtils;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotificationJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LogUtils.d("NotificationJobService 服务拉起");
        NotificationScheduler.getInstance().onServiceStarted();
        // The receiver is registered by now: returning false tells the system the job is done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        NotificationScheduler.getInstance();
        NotificationScheduler.getInstance().ensureRunning();
        // Returning true asks the system to reschedule the interrupted job.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
