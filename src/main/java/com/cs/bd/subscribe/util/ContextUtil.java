/*
 * Prefers the application context and falls back to the given one when getApplicationContext
 * returns null.
 */
package com.cs.bd.subscribe.util;

import android.content.Context;

public class ContextUtil {

    /** The context the configuration resources are read from: the application's when there is one. */
    public static Context getContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
