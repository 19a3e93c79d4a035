// Stand-in for Firebase Remote Config internals: one set of config values and when it was fetched.
package com.google.firebase.remoteconfig.internal;

import java.util.HashMap;
import java.util.Map;

public class f_2 {
    public final Map<String, String> a = new HashMap<>();
    public final long b = System.currentTimeMillis();
}
