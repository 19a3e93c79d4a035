// Stand-in for the maker's statistics SDK (com.cs.statistic): keeps each uploaded record in order and logs it.
package com.cs.statistic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StatisticsManager {
    /** Every record uploaded, in order: "protocol|field|field...". */
    public static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());

    public interface StateListener { void onStateChanged(String activity, boolean foreground); }

    private static StatisticsManager instance;
    static String channel, commerceChannel, provider;

    private final Context context;
    boolean jobSchedulerEnabled, logEnabled = true;

    private StatisticsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    public static void initBasicInfo(String channel, String commerceChannel, String provider) {
        StatisticsManager.channel = channel;
        StatisticsManager.commerceChannel = commerceChannel;
        StatisticsManager.provider = provider;
    }

    /** Records foreground/background of every activity except the ignored ones (protocol 19). */
    public static void enableApplicationStateStatistic(Context context, final StateListener listener, Class[] ignored) {
        final List<Class> skip = Arrays.asList(ignored == null ? new Class[0] : ignored);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            void state(Activity a, boolean fg) {
                if (skip.contains(a.getClass())) return;
                record(19, a.getClass().getSimpleName(), fg ? "1" : "0");
                if (listener != null) listener.onStateChanged(a.getClass().getName(), fg);
            }
            public void onActivityResumed(Activity a) { state(a, true); }
            public void onActivityPaused(Activity a) { state(a, false); }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    /** A user id kept in prefs, made on first use. */
    public static synchronized String getUserId(Context context) {
        android.content.SharedPreferences sp = context.getSharedPreferences("cs_statistic", Context.MODE_PRIVATE);
        String id = sp.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("user_id", id).apply();
        }
        return id;
    }

    public void setJobSchedulerEnable(boolean enable) {
        jobSchedulerEnabled = enable;
    }

    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    /** Uploads one record of the given protocol (103 events, 59 AB predictions, 105 basic info). */
    public void upload(int protocol, String... fields) {
        record(protocol, fields);
    }

    static void record(int protocol, String... fields) {
        String r = protocol + "|" + TextUtils.join("|", fields);
        RECORDS.add(r);
        Log.d("StatisticsManager", r);
    }
}
