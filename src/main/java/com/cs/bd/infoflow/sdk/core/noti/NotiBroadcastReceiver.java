/*
 * Receives broadcasts aimed at this class and forwards the notification payload string they carry
 * to NotiService. The second createIntent attaches NotiBean.toString() as that payload. The first
 * createIntent attaches nothing, so its broadcast only reaches the empty-data branch and is
 * logged.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cs.bd.infoflow.sdk.core.util.LogUtil;

public class NotiBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "NotiBroadcastReceiver";

    private static final String ACTION = "com.cs.bd.infoflow.sdk.core.noti.NotiBroadcastReceiver";
    private static final String EXTRA_NOTI_BEAN = "noti_bean";

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, NotiBroadcastReceiver.class);
        intent.setAction(ACTION);
        return intent;
    }
    public static Intent createIntent(Context context, @NonNull NotiBean notiBean) {
        Intent intent = new Intent(context, NotiBroadcastReceiver.class);
        intent.setAction(ACTION);
        intent.putExtra(EXTRA_NOTI_BEAN, notiBean.toString());
        return intent;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(LOG_TAG, "onReceive: Intent = ", intent);
        String strBeans = null;
        if (intent != null){
            strBeans = intent.getStringExtra(EXTRA_NOTI_BEAN);
        }

        // A null intent, or a missing or empty extra, ends here with a log entry and starts no
        // service.
        if (!TextUtils.isEmpty(strBeans)){
            LogUtil.d(LOG_TAG, "onReceive: 启动服务器中。。。。");
            context.startService(NotiService.createIntent(context, strBeans));
        } else {
            LogUtil.d(LOG_TAG, "onReceive: 从闹钟中解析的数据为空，无法展示通知");
        }
    }
}
