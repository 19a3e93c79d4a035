/*
 * Reads the chosen style from the key "type" in the shared bar preferences, maps that ordinal to a
 * constant and returns the matching singleton. Reordering the constants changes which style a
 * saved value selects.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.content.Context;

/**
 * The floating entry styles; the configured one is kept as an ordinal (default BAR).
 */
public enum BarType {
    BAR,
    RING;

    static final String PREFS = "cl_infoflow_bar";

    public static BarType get(Context context) {
        return values()[context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("type", 0)];
    }

    public IBar getImpl(Context context) {
        return this == BAR ? BarManager.getInstance(context) : RingBar.getInstance(context);
    }
}
