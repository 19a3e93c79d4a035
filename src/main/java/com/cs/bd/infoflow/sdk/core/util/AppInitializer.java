/*
 * Keeps the first Application passed to init and runs DrawUtils.resetDensity on it once; later
 * calls change nothing.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.app.Application;

import com.cs.bd.commerce.util.DrawUtils;

/** One-time shared set-up when the core is built. */
public final class AppInitializer {
    private static Application sApp;

    public static synchronized void init(Application app) {
        if (sApp == null) {
            sApp = app;
            DrawUtils.resetDensity(app);
        }
    }
}
