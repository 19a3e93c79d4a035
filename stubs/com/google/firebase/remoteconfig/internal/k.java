// Stand-in for Firebase Remote Config internals: the value getter over the activated and default caches.
package com.google.firebase.remoteconfig.internal;

import android.util.Log;

public class k {
    public final e d;
    public final e e;

    public k(e activated, e defaults) {
        d = activated;
        this.e = defaults;
    }

    public static String a(e cache, String key) {
        f_2 config = cache.get();
        return config == null ? null : config.a.get(key);
    }

    public static void a(String key, String type) {
        Log.w("FirebaseRemoteConfig", "No value of type '" + type + "' exists for parameter key '" + key + "'.");
    }
}
