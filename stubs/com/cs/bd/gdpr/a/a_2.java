// Stand-in for the maker's GDPR SDK (com.cs.bd.gdpr): consent kept in prefs; consent is needed while the config asks for it and it is not given.
package com.cs.bd.gdpr.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cs.bd.gdpr.core.c_2;

public class a_2 {
    private static a_2 instance;
    private Context context;
    private c_2 config = new c_2();
    /** How often the SDK's own consent dialog was asked for. */
    public int dialogShown;

    public static synchronized a_2 i() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(Context context, c_2 config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("cs_gdpr", Context.MODE_PRIVATE);
    }

    /** Calls back at once: consent is needed when the config asks for it and it was not given. */
    public void a(com.cs.bd.gdpr.core.a_2.b_2 callback) {
        callback.a(config.b && !b());
    }

    /** Consent given. */
    public boolean b() {
        return prefs().getBoolean("agreed", false);
    }

    /** Shows the SDK's consent dialog. */
    public void g() {
        dialogShown++;
        Log.d("GDPR", "consent dialog, cid " + config.a);
    }

    public void accept() {
        prefs().edit().putBoolean("agreed", true).apply();
    }

    public void revoke() {
        prefs().edit().putBoolean("agreed", false).apply();
    }
}
