/*
 * Decides, when checkShow is called with the current time, whether to open MiniActivity, and
 * stores what it should display in public fields. The decision reads the AB config JSON kept in
 * PrefsManager and the time of the last popup. When the popup goes ahead, the last time is written
 * first. Then style, button text, data id and the image file under the app's files directory are
 * loaded into this singleton before the activity starts.
 */
package com.ralvadex.logoguessing.quiz.mini;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralvadex.logoguessing.quiz.AppLifecycleCallbacks;
import com.ralvadex.logoguessing.quiz.GameApplication;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The return popup: shown while the game is in the background, when its AB config switches it on
 * and its interval has passed since the last one.
 */
public class MiniPopupManager {

    private static final MiniPopupManager instance = new MiniPopupManager();

    public int style = 1;
    public Bitmap image;
    public String buttonText;
    public String dataId;

    public static MiniPopupManager getInstance() {
        return instance;
    }

    /** Where the start-up task keeps the popup's image. */
    public static File imageFile(Context context) {
        return new File(context.getFilesDir(), "mini_popup_image");
    }

    public void checkShow(long now) {
        PrefsManager prefs = PrefsManager.getInstance();
        String ab = prefs.getString("key_mini_popup_ab", "");
        // Nothing happens while the app counts as foreground, or when no AB config has been
        // stored.
        if (AppLifecycleCallbacks.isForeground() || TextUtils.isEmpty(ab)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(ab);
            long last = prefs.getLong("key_mini_popup_last_time", 0L);
            // "switch" must read "1". With interval_hours 24, also the default, a popup at 09:00
            // blocks the next until 09:00 the following day, since 24 × 3600000 ms must pass.
            if (!"1".equals(config.optString("switch"))
                    || now - last < config.optLong("interval_hours", 24) * 3600000L) {
                return;
            }
            // Stored before the activity starts, so the interval is counted from this decision.
            prefs.putLong("key_mini_popup_last_time", now);
            style = config.optInt("style", 1);
            // Null, not an empty string, when the key is absent.
            buttonText = config.optString("button_text", null);
            dataId = config.optString("data_id");
        } catch (JSONException e) {
            // A malformed config skips the popup and leaves the last time untouched.
            return;
        }
        Context context = GameApplication.getAppContext();
        File file = imageFile(context);
        // A missing or undecodable file leaves image null, so an earlier popup's image is always
        // replaced.
        image = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        // FLAG_ACTIVITY_NEW_TASK is required because the start is made from the application
        // context, not from an activity.
        context.startActivity(new Intent(context, MiniActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
