// Stand-in for the maker's commerce util alarm registry: one CustomAlarm per module name.
package com.cs.bd.commerce.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CustomAlarmManager {
    private static CustomAlarmManager sInstance;
    private final Context mContext;
    private final Map<String, CustomAlarm> mAlarms = new HashMap<>();

    private CustomAlarmManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CustomAlarmManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomAlarmManager(context);
        }
        return sInstance;
    }

    public synchronized CustomAlarm getAlarm(String module) {
        CustomAlarm alarm = mAlarms.get(module);
        if (alarm == null) {
            alarm = new CustomAlarm(mContext, module);
            mAlarms.put(module, alarm);
        }
        return alarm;
    }
}
