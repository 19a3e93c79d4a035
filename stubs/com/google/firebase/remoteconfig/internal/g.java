// Stand-in for Firebase Remote Config internals: the fetch handler; the remote template is an in-memory map.
package com.google.firebase.remoteconfig.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class g {
    public final Executor c;
    /** Fetched values. */
    public final e d;
    public final i e;
    /** The values the remote template holds. */
    public final Map<String, String> backend = new ConcurrentHashMap<>();

    public g(Executor executor, e fetched, i meta) {
        c = executor;
        d = fetched;
        e = meta;
    }
}
