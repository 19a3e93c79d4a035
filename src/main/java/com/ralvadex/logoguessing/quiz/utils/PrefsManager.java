/*
 * Wraps the private "game_prefs" SharedPreferences file in a lazily created singleton. It offers
 * typed get and put calls by key, plus named getters for the AB values that AsyncTaskRunner
 * stores. Puts use apply, so a following get sees the new value at once while the disk write
 * finishes in the background.
 */
package com.ralvadex.logoguessing.quiz.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvadex.logoguessing.quiz.GameApplication;

/**
 * The app's one preferences file.
 */
public class PrefsManager {

    private static PrefsManager instance;

    private final SharedPreferences prefs;

    private PrefsManager() {
        prefs = GameApplication.getAppContext().getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling it first at the same time still share one instance.
     * GameApplication's context must be ready by the first call.
     */
    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns false for a key that was never written.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * The notification copies, a JSON array; "" when none were loaded.
     */
    public String getNotificationData() {
        // Reads the key that AB_KEYS maps notification_data to, so its value changes only after a
        // fetch that contains that name.
        return prefs.getString("key_notification_data", "");
    }

    public String getPayCardAb() {
        return prefs.getString("key_pay_card_ab", "");
    }

    public String getSubscribeAb() {
        return prefs.getString("key_subscribe_ab", "");
    }
}
