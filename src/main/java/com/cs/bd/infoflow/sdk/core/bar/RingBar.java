/*
 * Application-wide singleton for the ring style. It stores its own ring_ keys in the same
 * preference file as the bar settings, so the two styles keep separate values side by side.
 * Defaults: right side, 80 percent, vibration on. The setters save without touching the screen;
 * refresh asks InfoFlowEdge to redraw, and openSetting starts the ring settings screen.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.infoflow.sdk.core.modules.InfoFlowEdge;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowRingSettingActivity;

/**
 * The floating ring entry and its settings (side, opacity 30..100 %, vibration), saved at once.
 */
public class RingBar implements IBar {

    private static RingBar sInstance;

    private final Context context;
    private final SharedPreferences prefs;

    private RingBar(Context context) {
        this.context = context.getApplicationContext();
        // Same file as BarSettings through BarType.PREFS; the keys are kept apart by their ring_
        // prefix.
        prefs = this.context.getSharedPreferences(BarType.PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized RingBar getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RingBar(context);
        }
        return sInstance;
    }

    public boolean isRightSide() {
        return prefs.getBoolean("ring_right", true);
    }

    public void setRightSide(boolean right) {
        prefs.edit().putBoolean("ring_right", right).apply();
    }

    public int getAlphaPercent() {
        return prefs.getInt("ring_alpha", 80);
    }

    /**
     * Not clamped: a value outside 30..100 is stored as given.
     */
    public void setAlphaPercent(int percent) {
        prefs.edit().putInt("ring_alpha", percent).apply();
    }

    public boolean isVibrateEnabled() {
        return prefs.getBoolean("ring_vibrate", true);
    }

    public void setVibrateEnabled(boolean enabled) {
        prefs.edit().putBoolean("ring_vibrate", enabled).apply();
    }

    public void refresh() {
        InfoFlowEdge.getInstance(context).refresh();
    }

    @Override
    public void openSetting(Context context, int openFrom) {
        InfoFlowRingSettingActivity.startActivity(context, openFrom);
    }
}
