/*
 * Scheduled job whose extras, built by buildExtras from a NotiBean string, are passed to
 * NotiSettings.handleNotiBean. When InfoFlowCore.autoInit returns false, handling is delayed 10
 * seconds on the main thread and then goes ahead anyway. After handling, jobFinished is called
 * another 10 seconds later. The job therefore stays open from onStartJob until that call, up to
 * about 20 seconds in the delayed case.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotiJobService extends JobService {

    private static final String LOG_TAG = "NotiJobService";

    private static final String JOB_EXTRA_KEY_NOTI_BEAN = "noti_bean";

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static PersistableBundle buildExtras(NotiBean bean) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(JOB_EXTRA_KEY_NOTI_BEAN, bean.toString());
        return bundle;
    }


    @Override
    public boolean onStartJob(final JobParameters params) {
        LogUtil.d(LOG_TAG, "onStartJob: params:", params);
        // Returning true tells the scheduler the work is still running and jobFinished must be
        // called later. False, returned only for an empty payload, ends the job at once.
        boolean done = true;
        final String notiStr = params.getExtras().getString(JOB_EXTRA_KEY_NOTI_BEAN);
        if (TextUtils.isEmpty(notiStr)){
            LogUtil.d(LOG_TAG, "onStartJob: 解析的noti数据为null或者空，无法展示");
            done = false;
        } else {
            if(InfoFlowCore.autoInit(getApplicationContext())) {
                LogUtil.d(LOG_TAG, "onStartJob: 当前信息流已被初始化，直接处理");
                handleNoti(params, notiStr);
            } else {
                LogUtil.d(LOG_TAG, "onStartJob: 当前信息流未静态初始化成功，等待 10 秒后再处理");
                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handleNoti(params, notiStr);
                    }
                }, 10000L);
            }
        }
        return done;
    }

    private void handleNoti(final JobParameters params, @NonNull String notiStr) {
        NotiSettings.handleNotiBean(getApplicationContext(), notiStr);
        // finish the job after a delay so the processing above can complete
        CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Passing false asks the scheduler not to reschedule this job.
                jobFinished(params, false);
            }
        }, 10000L);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
       // Returning false means a job stopped by the system is not retried. Delayed runnables
       // already posted are not cancelled here, so they still run.
       return false;
    }
}
