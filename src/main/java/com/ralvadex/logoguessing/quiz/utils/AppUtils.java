package com.ralvadex.logoguessing.quiz.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvadex.logoguessing.quiz.GameApplication;
import com.ralvadex.logoguessing.quiz.UnityPlayerActivity;
import com.ralvadex.logoguessing.quiz.unityevent.UnityEventHandler;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers: recursive directory clearing, a GDPR country check from the SIM or locale, the
 * install channel and version from PackageManager, local calendar-day arithmetic, and the Volley
 * listeners of the server-time request. Both listeners end in storeServerTime. It writes the time
 * to PrefsManager and, only while a UnityPlayerActivity instance exists, also as the app start
 * time. On error the device clock is stored and Unity is switched to local time.
 */
public class AppUtils {

    /** Countries where the GDPR applies (EEA, United Kingdom, Switzerland). */
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");

    /**
     * Deletes everything inside dir; a null or missing dir is ignored.
     */
    public static void clearDirectory(File dir) {
        // listFiles gives null for a missing path or a plain file, which ends the call.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children are emptied first, because File.delete fails on a directory that is not
                // empty.
                clearDirectory(f);
            }
            f.delete();
        }
    }

    /**
     * True when the user's country (SIM, else locale) is outside the GDPR countries.
     */
    public static boolean isGdprExempt(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or an empty SIM country falls back to the default locale's
        // country.
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Upper-cased with Locale.US because getSimCountryIso returns lower case, and a
        // locale-sensitive upper-casing could alter letters. An empty country string is not in the
        // list and so counts as exempt.
        return !GDPR_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    /**
     * The install channel from the manifest meta-data "CHANNEL", else "200".
     */
    public static String getAppChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Converted with String.valueOf because a numeric meta-data value comes back as an
            // Integer.
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "200";
    }

    /**
     * Calendar days (local time) from one time to another.
     */
    public static long daysBetween(long from, long to) {
        // 23:30 to 00:30 the next day, local time, gives 1 although only an hour passed; two times
        // on the same local day give 0.
        return dayNumber(to) - dayNumber(from);
    }

    private static long dayNumber(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Adding the zone and daylight offsets to UTC millis makes the division by 86400000 count
        // local midnights; the offsets are those in force at that instant.
        return (time + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
    }

    /**
     * True while the installed version is the first one installed.
     */
    public static boolean isFirstInstall() {
        PackageInfo info = packageInfo(GameApplication.getAppContext());
        // firstInstallTime equals lastUpdateTime until the app is first updated; a package that
        // cannot be found gives false.
        return info != null && info.firstInstallTime == info.lastUpdateTime;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static void storeServerTime(long time) {
        PrefsManager.getInstance().putLong("key_time_for_server", time);
        // key_start_app_time is written only while a game activity exists; key_time_for_server
        // always is.
        if (UnityPlayerActivity.currentInstance != null) {
            PrefsManager.getInstance().putLong("key_start_app_time", time);
        }
    }

    /**
     * Stores the server time of the time request.
     */
    public static class ResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // A response without currentTime stores 0.
            storeServerTime(response.optLong("currentTime"));
        }
    }

    /**
     * Without server time the device clock is used, and Unity is told to use local time.
     */
    public static class ErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The device clock stands in for server time.
            storeServerTime(System.currentTimeMillis());
            UnityEventHandler.setUseLocalTime();
        }
    }
}
