// Stand-in for the maker's keep-alive daemon SDK (com.cs.bd.daemon): the client holding its context and config.
package com.cs.bd.daemon;

import android.content.Context;
import android.content.Intent;

public class a_2 {
    private static a_2 instance;
    public Context a;
    public b_2 b;

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Starts the service of the persistent (main) process entry. */
    void startPersistent() {
        if (a != null && b != null && b.a != null) {
            a.startService(new Intent().setClassName(a, b.a.b));
        }
    }
}
