// Stand-in for the maker's commerce util alarm: AlarmManager repeating broadcasts handed to a listener.
package com.cs.bd.commerce.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class CustomAlarm {
    public interface OnAlarmListener {
        void onAlarm(int alarmId);
    }

    private final Context mContext;
    private final String mModule;

    CustomAlarm(Context context, String module) {
        mContext = context;
        mModule = module;
    }

    public void alarmRepeat(final int alarmId, long triggerDelayMs, long intervalMs, boolean wakeUp, final OnAlarmListener listener) {
        String action = mContext.getPackageName() + "." + mModule + "." + alarmId;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onAlarm(alarmId);
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, new IntentFilter(action));
        }
        PendingIntent pi = PendingIntent.getBroadcast(mContext, alarmId,
                new Intent(action).setPackage(mContext.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(wakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC,
                System.currentTimeMillis() + triggerDelayMs, intervalMs, pi);
    }
}
