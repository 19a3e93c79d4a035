/*
 * Started service that takes a NotiBean string from its intent and passes it to
 * NotiSettings.handleNotiBean, the same handling NotiJobService uses. NotiBroadcastReceiver builds
 * its intents with createIntent. If InfoFlowCore.autoInit returns false, handling is delayed 10
 * seconds on the main thread rather than skipped.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;

public class NotiService extends Service {

    private static final String LOG_TAG = "NotiService";

    private static final String EXTRA_KEY_NOTI_BEAN = "noti_bean";

    public static Intent createIntent(Context context, @NonNull String notiBeanStr) {
        Intent intent = new Intent(context, NotiService.class);
        intent.putExtra(EXTRA_KEY_NOTI_BEAN, notiBeanStr);
        return intent;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so binding returns no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default result from super is kept whenever no payload arrives.
        int result = super.onStartCommand(intent, flags, startId);

        String strBeans = null;
        if (intent != null){
            strBeans = intent.getStringExtra(EXTRA_KEY_NOTI_BEAN);
        }

        if (!TextUtils.isEmpty(strBeans)) {
            // START_STICKY asks the system to recreate the service after it is killed. Such a
            // restart usually delivers a null intent, which falls into the no-data branch below.
            result = START_STICKY;
            LogUtil.d(LOG_TAG, "onStartCommand: 启动服务并处理闹钟信息");
            if(InfoFlowCore.autoInit(getApplicationContext())) {
                LogUtil.d(LOG_TAG, "onStartCommand: 当前信息流已被初始化，直接处理");
                NotiSettings.handleNotiBean(getApplicationContext(), strBeans);
            } else {
                LogUtil.d(LOG_TAG, "onStartCommand: 当前信息流未静态初始化成功，等待 10 秒后再处理");
                // The anonymous Runnable can only capture a final local, so the string is copied
                // here.
                final String notiBeanStr = strBeans;
                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        NotiSettings.handleNotiBean(getApplicationContext(), notiBeanStr);
                    }
                }, 10000L);
            }
        } else {
            LogUtil.d(LOG_TAG, "onStartCommand: 启动了服务，但是并没有解析到闹钟数据");
        }
        return result;
    }
}
