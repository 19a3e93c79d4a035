/*
 * Stores the SDK's settings in one app-wide instance. User switches, counters and timestamps go to
 * the "cl_infoflow_config" SharedPreferences. The AB answer is kept both as a stored string and as
 * a JSONObject parsed lazily in memory. Every AB getter reads through ab(), so an absent or
 * unparsable answer gives each option its default. isInfoFlowEnabled combines the user switch with
 * two AB values, and InfoFlowEdge.refresh reads it, so switch changes are followed by
 * applyInstantWidgetSwitch when the edge should change at once.
 */
package com.cs.bd.infoflow.sdk.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.infoflow.sdk.core.modules.EdgeType;
import com.cs.bd.infoflow.sdk.core.modules.InfoFlowEdge;
import com.cs.bd.infoflow.sdk.core.util.JsonParser;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

import org.json.JSONObject;

/**
 * The SDK's settings: the user's switches and counters in SharedPreferences, plus the last AB
 * config (kept as its JSON). Works before set-up and in any process.
 */
public class ConfigHelper {
    private static ConfigHelper sInstance;
    private final Context mContext;
    private final SharedPreferences mPrefs;
    private JSONObject mAb;

    private ConfigHelper(Context context) {
        // Keeping the application context means the singleton holds no Activity; only the first
        // caller's context is ever used.
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences("cl_infoflow_config", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigHelper(context);
        }
        return sInstance;
    }

    // ---- user switches ----

    public boolean getUserSwitchEnable() {
        return mPrefs.getBoolean("user_switch", true);
    }

    public void setUserSwitchEnable(boolean enable) {
        mPrefs.edit().putBoolean("user_switch", enable).apply();
    }

    /** True once the user switched the info flow personally (settings screen, reopen dialog). */
    public boolean hasUserChangedSwitch() {
        return mPrefs.getBoolean("user_changed", false);
    }

    public boolean isAdEnabled() {
        return mPrefs.getBoolean("ad_enable", true);
    }

    public void setAdEnabled(boolean enable) {
        mPrefs.edit().putBoolean("ad_enable", enable).apply();
    }

    /** The instant widget is the info-flow edge entry: the user's own switch. */
    public boolean isInstantWidgetEnabled() {
        return getUserSwitchEnable();
    }

    public void setInstantWidgetEnabled(boolean enable) {
        // The switch and the "user_changed" mark are written in one edit, so they change together.
        // setUserSwitchEnable writes the same key without the mark, so only this path makes
        // hasUserChangedSwitch true.
        mPrefs.edit().putBoolean("user_switch", enable).putBoolean("user_changed", true).apply();
    }

    /** Applies the stored switch to the edge entry. */
    public void applyInstantWidgetSwitch() {
        ((InfoFlowEdge) EdgeType.INFO_FLOW.getImpl(mContext)).refresh();
    }

    /** The user accepted turning the info flow back on. */
    public void setReopenAccepted(boolean accepted) {
        mPrefs.edit().putBoolean("reopen_accepted", accepted).apply();
        // apply() updates the in-memory preferences before it returns, so the refresh below
        // already reads the new switch. Declining only stores the flag and leaves the switch as it
        // was.
        if (accepted) {
            setInstantWidgetEnabled(true);
            applyInstantWidgetSwitch();
        }
    }

    public boolean isNotificationEnabled() {
        return mPrefs.getBoolean("noti_enable", true);
    }

    public void setNotificationEnabled(boolean enable) {
        mPrefs.edit().putBoolean("noti_enable", enable).apply();
    }

    public void setExitAlertEnabled(boolean enable) {
        mPrefs.edit().putBoolean("exit_alert", enable).apply();
    }

    /** Counts one showing of the feed and returns how many there have been. */
    public int getShowTimes() {
        // Every call counts as one showing: the first call ever stores and returns 1, the next
        // returns 2. Calling it only to read the number still increments it.
        int times = mPrefs.getInt("show_times", 0) + 1;
        mPrefs.edit().putInt("show_times", times).apply();
        return times;
    }

    // ---- interstitial ----

    public long getLastLoadTime() {
        return mPrefs.getLong("last_load_time", 0);
    }

    public void setLastLoadTime(long time) {
        mPrefs.edit().putLong("last_load_time", time).apply();
    }

    // ---- counters kept per sender until uploaded ----

    private Integer getPending(String kind, int sender) {
        // Example: kind "slide" and sender 3 give the key "pending_slide_3". contains() lets an
        // unwritten counter come back as null rather than 0, so callers can tell "nothing
        // recorded" from a zero count.
        String key = "pending_" + kind + "_" + sender;
        return mPrefs.contains(key) ? mPrefs.getInt(key, 0) : null;
    }

    private void setPending(String kind, int sender, int count) {
        mPrefs.edit().putInt("pending_" + kind + "_" + sender, count).apply();
    }

    private void clearPending(String kind) {
        SharedPreferences.Editor editor = mPrefs.edit();
        // The prefix ends in "_", so clearing "slide" removes "pending_slide_3" but not
        // "pending_slide2_3". All senders of one kind are removed in a single edit.
        for (String key : mPrefs.getAll().keySet()) {
            if (key.startsWith("pending_" + kind + "_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public Integer getPendingSlideCount(int sender) { return getPending("slide", sender); }
    public Integer getPendingClickCount(int sender) { return getPending("click", sender); }
    public Integer getPendingSecondarySlideCount(int sender) { return getPending("slide2", sender); }
    public Integer getPendingSecondaryClickCount(int sender) { return getPending("click2", sender); }
    public void setPendingSlideCount(int sender, int count) { setPending("slide", sender, count); }
    public void setPendingClickCount(int sender, int count) { setPending("click", sender, count); }
    public void setPendingSecondarySlideCount(int sender, int count) { setPending("slide2", sender, count); }
    public void setPendingSecondaryClickCount(int sender, int count) { setPending("click2", sender, count); }
    public void clearPendingSlideCount() { clearPending("slide"); }
    public void clearPendingClickCount() { clearPending("click"); }
    public void clearPendingSecondarySlideCount() { clearPending("slide2"); }
    public void clearPendingSecondaryClickCount() { clearPending("click2"); }

    // ---- host values ----

    public String getChannel() {
        // Null when getSafe finds no registered IEnvHelper, for example before set-up.
        IEnvHelper env = Wrappers.getSafe(IEnvHelper.class);
        return env == null ? null : env.getChannel();
    }

    /** The cid given at set-up: the tag of the item reports. */
    public String getCid() {
        IEnvHelper env = Wrappers.getSafe(IEnvHelper.class);
        return env == null ? null : env.getCID();
    }

    // ---- AB config ----

    public long getLastAbRequestTime() {
        return mPrefs.getLong("ab_time", 0);
    }

    public void saveAbRequestTime(long time) {
        mPrefs.edit().putLong("ab_time", time).apply();
    }

    /** Keeps the AB answer; returns whether it allows the info flow. */
    public synchronized boolean updateAbConfig(JSONObject json) {
        // The memory copy is replaced while holding the same lock as ab(). Once it is set, ab()
        // never reloads, so a concurrent reader cannot bring back an older stored answer over this
        // one.
        mAb = json;
        mPrefs.edit().putString("ab", json.toString()).apply();
        return isAbAllowed();
    }

    private synchronized JSONObject ab() {
        // The answer is loaded once per process from the stored string. When nothing is stored or
        // parsing yields null, an empty object is cached, so every option below returns its
        // default, for example isAbAllowed false and switch type NONE.
        if (mAb == null) {
            mAb = JsonParser.parse(mPrefs.getString("ab", null));
            if (mAb == null) {
                mAb = new JSONObject();
            }
        }
        return mAb;
    }

    public boolean isAbAllowed() {
        return ab().optBoolean("enable", false);
    }

    /** The edge type (ordinal of EdgeType) the AB config asks for. */
    public int getRemoteSwitchType() {
        // Example: a stored "switch_type" of 1 maps to INFO_FLOW, while 0 or a missing key maps to
        // NONE. Out-of-range values are passed through unchanged; EdgeManager bounds-checks them.
        return ab().optInt("switch_type", EdgeType.NONE.ordinal());
    }

    public boolean isInfoFlowEnabled() {
        // All three conditions must hold: the user switch is on, AB "enable" is true, and
        // "switch_type" equals INFO_FLOW's ordinal, 1. With switch_type 0 the info flow stays off
        // even when enabled.
        return getUserSwitchEnable() && isAbAllowed() && getRemoteSwitchType() == EdgeType.INFO_FLOW.ordinal();
    }

    public boolean isInterstitialEnabled() {
        return ab().optBoolean("interstitial", false);
    }

    public int getIntervalMinutes() {
        // A missing key gives 30 minutes.
        return ab().optInt("interval_minutes", 30);
    }

    /** Where the bring-back shows: 1 page banner, 2 interstitial dialog, 3 list insert, 4 exit view. */
    public int getBringStyle() {
        return ab().optInt("bring_style", 0);
    }

    public String getBringId() {
        // The null fallback makes an absent key come back as null.
        return ab().optString("bring_id", null);
    }

    public String getBringMaterial() {
        return ab().optString("bring_material", null);
    }

    public boolean isRating() {
        return ab().optBoolean("rating", false);
    }

    public boolean isExitCallbackEnabled() {
        // Unlike the other AB flags, this one defaults to true, so an empty AB config keeps the
        // exit callback on.
        return ab().optBoolean("exit_callback", true);
    }

    /** Hours between feed notifications. */
    public int getNotiIntervalHours() {
        // A missing key gives 8 hours; NotiSettings.refresh turns this into its scheduling delay.
        return ab().optInt("noti_hours", 8);
    }
}
