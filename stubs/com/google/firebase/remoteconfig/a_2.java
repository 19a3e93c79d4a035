// Stand-in for Firebase Remote Config: an in-memory config over real Tasks.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;

import com.google.firebase.remoteconfig.internal.e;
import com.google.firebase.remoteconfig.internal.f_2;
import com.google.firebase.remoteconfig.internal.g;
import com.google.firebase.remoteconfig.internal.i;
import com.google.firebase.remoteconfig.internal.k;

import java.util.Map;
import java.util.concurrent.Executor;

public class a_2 {
    private static a_2 instance;
    public final Executor b = Runnable::run;
    /** Fetched values. */
    public final e c = new e();
    /** Activated values. */
    public final e d = new e();
    final e defaults = new e();
    public final g f;
    public final k g = new k(d, defaults);

    private a_2() {
        f = new g(b, c, new i(ActivityThread.currentApplication()
                .getSharedPreferences("frc_metadata", Context.MODE_PRIVATE)));
    }

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Adds default values. */
    public void a(Map<String, Object> values) {
        f_2 merged = new f_2();
        f_2 old = defaults.b().getResult();
        if (old != null) {
            merged.a.putAll(old.a);
        }
        for (Map.Entry<String, Object> v : values.entrySet()) {
            merged.a.put(v.getKey(), String.valueOf(v.getValue()));
        }
        defaults.a(merged);
    }
}
