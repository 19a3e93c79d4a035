/*
 * Reads and writes the bar preferences in the file named by BarType.PREFS, which BarType and
 * RingBar also use. Each setter writes one key with apply(), which updates memory at once and
 * saves to disk in the background. Defaults when a key is unset: right side, 80, 120, offset 0,
 * vibration on. The setters do not clamp, so callers must keep values inside the stated ranges.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The floating bar's settings, each saved as soon as it is set: side, opacity (30..100 %),
 * length (30..300 dp), vertical offset (px) and vibration.
 */
public class BarSettings {

    private final SharedPreferences prefs;

    BarSettings(Context context) {
        prefs = context.getSharedPreferences(BarType.PREFS, Context.MODE_PRIVATE);
    }

    public boolean isRight() {
        return prefs.getBoolean("bar_right", true);
    }

    public void setRight(boolean right) {
        prefs.edit().putBoolean("bar_right", right).apply();
    }

    public int getTransparency() {
        return prefs.getInt("bar_transparency", 80);
    }

    public void setTransparency(int percent) {
        prefs.edit().putInt("bar_transparency", percent).apply();
    }

    public int getLength() {
        return prefs.getInt("bar_length", 120);
    }

    public void setLength(int dp) {
        prefs.edit().putInt("bar_length", dp).apply();
    }

    public float getOffsetY() {
        return prefs.getFloat("bar_offset_y", 0f);
    }

    public void setOffsetY(float px) {
        prefs.edit().putFloat("bar_offset_y", px).apply();
    }

    public boolean isVibrateEnabled() {
        return prefs.getBoolean("bar_vibrate", true);
    }

    public void setVibrateEnabled(boolean enabled) {
        prefs.edit().putBoolean("bar_vibrate", enabled).apply();
    }

    /** dp */
    public int getBarWidth() {
        // Fixed at 10 regardless of any saved setting.
        return 10;
    }
}
