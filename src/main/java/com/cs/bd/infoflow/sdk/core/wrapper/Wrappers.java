/*
 * Stores each helper under its concrete class, every superclass below Object, and each interface
 * those classes directly declare, so a lookup by any of those types finds it. get throws when
 * nothing is registered for a type; getSafe returns null instead.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of the helpers the host supplies, keyed by their class and every interface
 * they implement. A later set replaces an earlier one.
 */
public final class Wrappers {
    private static final Map<Class<?>, Object> sMap = new HashMap<>();

    public static synchronized void set(Object wrapper) {
        // Interfaces are read at each class level, but their own superinterfaces are not walked.
        // For a class implementing A, where A extends B, the helper is found by A only, not by B.
        for (Class<?> c = wrapper.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            sMap.put(c, wrapper);
            for (Class<?> i : c.getInterfaces()) {
                sMap.put(i, wrapper);
            }
        }
    }

    public static synchronized <T> T getSafe(Class<T> cls) {
        // Class.cast passes null through, so an unregistered type comes back as null here.
        return cls.cast(sMap.get(cls));
    }

    public static <T> T get(Class<T> cls) {
        T t = getSafe(cls);
        if (t == null) {
            throw new IllegalStateException(cls.getName() + " is not registered");
        }
        return t;
    }

    /** True while the SDK is not set up, i.e. no IEnvHelper is registered. */
    public static boolean isEmpty() {
        return getSafe(IEnvHelper.class) == null;
    }
}
