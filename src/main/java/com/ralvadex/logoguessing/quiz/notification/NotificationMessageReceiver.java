/*
 * Drives a daily reminder notification from screen and alarm broadcasts. On the first unlocked
 * screen-on or user-present event after the screen was turned off, it gets the current time, from
 * the device in test mode and otherwise from a time server request, and passes it to
 * handleTriggerTime and to the mini popup manager. handleTriggerTime reads and writes shared
 * preferences to decide whether to post after 18:00: once per day, or as a repeat at least an hour
 * after the remind button armed it, until a retry counter reaches six. showNotification picks the
 * next text entry from a stored JSON array through loadNextCopy and nextCopyIndex and posts it
 * with three click targets.
 */
package com.ralvadex.logoguessing.quiz.notification;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvadex.logoguessing.quiz.GameApplication;
import com.ralvadex.logoguessing.quiz.NetworkManager;
import com.ralvadex.logoguessing.quiz.R;
import com.ralvadex.logoguessing.quiz.UnityPlayerActivity;
import com.ralvadex.logoguessing.quiz.mini.MiniPopupManager;
import com.ralvadex.logoguessing.quiz.statistic.EventTracker;
import com.ralvadex.logoguessing.quiz.utils.AppUtils;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;
import com.fungame.advertisingsdk.config.TestConfig;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessageReceiver extends BroadcastReceiver {

    /**
     * Read from the application during construction, so the application context must already be
     * set when the system creates this receiver; the notification manager below depends on it.
     */
    final Context context = GameApplication.getAppContext();
    final PrefsManager preferences = PrefsManager.getInstance();

    private NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Set by loadNextCopy once circle mode is on; true only when the chosen entry's circle field
     * equals "1".
     */
    private boolean isCircle;

    /**
     * Cleared by loadNextCopy when the search passes the end of the array, and showNotification
     * then posts nothing.
     */
    private boolean hasCopy = true;

    /**
     * Raw JSON array of text entries from preferences; copyIndex counts how many entries the
     * current search has tried.
     */
    private String copyJson;
    private int copyIndex;

    /**
     * Text and id of the last loaded entry; case 3 of onReceive reports dataId from this field, so
     * it holds a value only if this same instance loaded an entry.
     */
    private String title;
    private String content;
    private String dataId;

    /**
     * Lets screen-on and user-present handle one unlock per screen cycle: it is set once the
     * keyguard is found unlocked and cleared on screen-off.
     */
    private boolean unlockHandled;

    public NotificationMessageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Maps the action to a code: 0 for screen on, 1 for user present, 2 for screen off, 3 for
        // the app's own alarm action; any other action stays -1 and does nothing.
        int type = -1;
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                    type = 0;
                    break;
                case Intent.ACTION_USER_PRESENT:
                    type = 1;
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    type = 2;
                    break;
                case "com.ralvadex.logoguessing.quiz.ALARM":
                    type = 3;
                    break;
                default:
            }
        }
        switch (type) {
            case 0:
            case 1:
                if (!unlockHandled) {
                    KeyguardManager km = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
                    // Screen-on can arrive while the device is still locked; the flag then stays
                    // false, so the following user-present broadcast gets another chance.
                    boolean locked = km.inKeyguardRestrictedInputMode();
                    if (!locked) {
                        unlockHandled = true;
                        //直接以本地时间判断是否显示
                        boolean isTest = TestConfig.isTestMode();
                        // Test mode uses device time and returns before any network request is
                        // queued.
                        if (isTest) {
                            preferences.putLong("key_time_for_server", System.currentTimeMillis());
                            // The start time used by handleTriggerTime moves to this moment only
                            // while UnityPlayerActivity.currentInstance is set.
                            if (UnityPlayerActivity.currentInstance != null) {
                                preferences.putLong("key_start_app_time", System.currentTimeMillis());
                            }
                            handleTriggerTime(System.currentTimeMillis());
                            MiniPopupManager.getInstance().checkShow(System.currentTimeMillis());
                            return;
                        }
                        //-获取网络时间
                        JsonObjectRequest request = new JsonObjectRequest(
                                "https://time-server.example/adv_time/time/getCurrentTime",
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        new StringBuilder("获取到是的数据:").append(jsonObject.toString());
                                        // optLong gives 0 when the field is missing, and that 0 is
                                        // stored and used as the current time.
                                        long currentTime = jsonObject.optLong("currentTime");
                                        preferences.putLong("key_time_for_server", currentTime);

                                        if (UnityPlayerActivity.currentInstance != null) {
                                            preferences.putLong("key_start_app_time", currentTime);
                                        }

                                        handleTriggerTime(currentTime);
                                        MiniPopupManager.getInstance().checkShow(currentTime);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // Each failed request adds to the retry counter; below 6
                                        // it rebroadcasts the ALARM action, which reaches case 3
                                        // and adds again, e.g. starting from 0 the failure stores
                                        // 1 and the alarm stores 2.
                                        int times = preferences.getInt("key_notification_later_show_times", 0) + 1;
                                        preferences.putInt("key_notification_later_show_times", times);
                                        if (times < 6) {
                                            Intent intent = new Intent(NotificationMessageReceiver.this.context, NotificationMessageReceiver.class);
                                            intent.setAction("com.ralvadex.logoguessing.quiz.ALARM");
                                            NotificationMessageReceiver.this.context.sendBroadcast(intent);
                                        }
                                    }
                                });
                        NetworkManager.getInstance().getRequestQueue().add(request);
                    }
                }
                break;
            case 3:
                // Set to "2" by the remind button; the rebroadcast after a failed time request
                // carries no extra, so null is tracked.
                String clickType = intent.getStringExtra("click_type");
                EventTracker.track("lqf_push_click",
                        "",
                        dataId,
                        clickType,
                        "");

                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }

                // Arms the repeat path of handleTriggerTime and counts this request; the repeat
                // posts once an hour has passed since key_notification_later_time.
                preferences.putBoolean("key_notification_show_again", true);
                int times = preferences.getInt("key_notification_later_show_times", 0) + 1;
                preferences.putInt("key_notification_later_show_times", times);
                break;

            case 2:
                unlockHandled = false;
                break;
            default:
        }

    }

    /**
     * Posts nothing before 18:00 in the device's time zone. Example: at 19:00, one day after app
     * start, with show_again false and the last post a day earlier, it resets the counter, stamps
     * both times and posts; if a post was already made that day, it only clears the flags. With
     * show_again true and a counter of 2, it posts once 3600000 ms (one hour) have passed since
     * key_notification_later_time.
     */
    private void handleTriggerTime(long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 18) {
            return;
        }
        long appStartTime = preferences.getLong("key_start_app_time", 0L);
        long days = AppUtils.daysBetween(appStartTime, currentTime);
        if (days > 0) {
            // show_again true means the remind button or a failed request armed a repeat; false
            // means the once-a-day path.
            boolean shouldShow = !preferences.getBoolean("key_notification_show_again");
            if (shouldShow) {
                long lastShowTime = preferences.getLong("key_last_show_notification_time", 0L);
                long delta = AppUtils.daysBetween(lastShowTime, currentTime);
                if (delta > 0) {
                    shouldShow = false;
                    preferences.putBoolean("key_notification_show_again", shouldShow);
                    preferences.putInt("key_notification_later_show_times", 0);

                    preferences.putLong("key_notification_later_time", currentTime);
                    preferences.putLong("key_last_show_notification_time", currentTime);

                    showNotification();
                } else {
                    shouldShow = false;
                    preferences.putBoolean("key_notification_show_again", shouldShow);
                    preferences.putInt("key_notification_later_show_times", 0);
                }
            } else {
                int times = preferences.getInt("key_notification_later_show_times", 0);
                // Only the exact value 6 disarms the repeat without posting.
                if (times == 6) {
                    preferences.putBoolean("key_notification_show_again", false);
                } else {
                    long laterTime = preferences.getLong("key_notification_later_time", 0L);
                    long delta = currentTime - laterTime;
                    if (delta >= 3600000L) {
                        shouldShow = false;
                        preferences.putBoolean("key_notification_show_again", shouldShow);
                        preferences.putLong("key_notification_later_time", currentTime);

                        showNotification();
                    }
                }
            }
        } else {
            // When daysBetween gives 0 or less, the repeat state is reset and nothing is posted.
            preferences.putBoolean("key_notification_show_again", false);
            preferences.putInt("key_notification_later_show_times", 0);
        }
    }

    private void showNotification() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        // The result must not be null, since equals is called on it; only a non-empty string
        // restarts the search at copyIndex 0.
        copyJson = preferences.getNotificationData();
        if (!copyJson.equals("")) {
            copyIndex = 0;
            hasCopy = true;
            loadNextCopy();
        }

        // Nothing is posted when the search ran past the array or the chosen entry lacks a title
        // or content.
        if (!hasCopy || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return;
        }

        Intent notificationIntent = new Intent(context, UnityPlayerActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("data_id", dataId);
        notificationIntent.putExtra("click_type", "1");
        notificationIntent.putExtra("entrance", "notification");
        // Request codes 1, 2 and 3 keep the three PendingIntents distinct, and FLAG_UPDATE_CURRENT
        // refreshes extras such as data_id on an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.message_notification_layout);
        view.setOnClickPendingIntent(R.id.start, pendingIntent);

        // Broadcast carrying the app's ALARM action with click_type "2", which onReceive handles
        // as case 3.
        Intent intent = new Intent();
        intent.putExtra("click_type", "2");
        intent.setAction("com.ralvadex.logoguessing.quiz.ALARM");
        PendingIntent pi = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.remind, pi);

        view.setTextViewText(R.id.title, title);
        view.setTextViewText(R.id.desc, content);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "quizdom_notification");
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setTicker(context.getString(R.string.notification_ticker));
        builder.setCustomBigContentView(view);
        builder.setWhen(System.currentTimeMillis());

        Intent fullScreenIntent = new Intent(context, UnityPlayerActivity.class);
        fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fullScreenIntent.putExtra("data_id", dataId);
        fullScreenIntent.putExtra("click_type", "3");
        fullScreenIntent.putExtra("entrance", "notification");
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 3,
                fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(fullScreenPendingIntent);
        builder.setAutoCancel(true);
        Notification notification = builder.build();

        // The channel id must match the one given to the builder; creating a channel that already
        // exists is allowed by the platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("quizdom_notification",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Seconds since the epoch as the id, so posts made in different seconds get different ids;
        // cancelAll at the start already removes older ones.
        int notificationId = (int) (System.currentTimeMillis() / 1000);
        notificationManager.notify(notificationId, notification);

        // The counter plus one reports which post this is, e.g. 1 for the daily post made right
        // after the counter was reset to 0.
        EventTracker.track("lqf_push_show",
                "",
                dataId,
                String.valueOf(preferences.getInt("key_notification_later_show_times", 0) + 1),
                "");
    }

    /**
     * Until one full pass over the array completes, the entry at the rotation index is used as is.
     * After that, circle mode lets only entries with circle "1" qualify; others increment
     * copyIndex and recurse, and each try also advances the stored index, so at most length tries
     * are made. Example: length 3, stored index 2 and no circle entries: it tries entries 2, 0 and
     * 1, then copyIndex 3 equals length and it stops.
     */
    private void loadNextCopy() {
        try {
            JSONArray array = new JSONArray(copyJson);
            // An empty array stops here before nextCopyIndex, where length 0 would make the modulo
            // throw ArithmeticException.
            if (copyIndex == array.length()) {
                hasCopy = false;
                return;
            }
            JSONObject copy = array.getJSONObject(nextCopyIndex(array.length()));
            if (preferences.getBoolean("key_notification_data_use_circle") || copy == null) {
                isCircle = copy != null && copy.optString("circle").equals("1");
                if (isCircle) {
                    title = replaceEmojiTags(copy.optString("title_copy"));
                    content = replaceEmojiTags(copy.optString("content_copy"));
                    dataId = copy.optString("copy_ordinal");
                } else {
                    copyIndex++;
                    loadNextCopy();
                }
            } else {
                title = replaceEmojiTags(copy.optString("title_copy"));
                content = replaceEmojiTags(copy.optString("content_copy"));
                dataId = copy.optString("copy_ordinal");
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Returns the stored index and stores the next one modulo length, e.g. with length 4 and
     * stored 3 it returns 3, stores 0 and turns on circle mode, which nothing here turns off
     * again.
     */
    private int nextCopyIndex(final int length) {
        int index = preferences.getInt("key_notification_data_index", 0);
        preferences.putInt("key_notification_data_index", (index + 1) % length);
        if (index == length - 1) {
            preferences.putBoolean("key_notification_data_use_circle", true);
        }
        return index;
    }

    /**
     * Splitting on the <emoji> marker puts plain text at even indexes and hex code points at odd
     * ones, e.g. "Hi<emoji>1F600<emoji>!" yields Hi, the character for code point 0x1F600, and !.
     * An odd part that is not valid hex throws NumberFormatException.
     */
    private static String replaceEmojiTags(String input) {
        StringBuilder output = new StringBuilder();
        String[] parts = input.split("<emoji>");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (i % 2 == 0) {
                output.append(part);
            } else {
                output.append(new String(Character.toChars(Integer.parseInt(part, 16))));
            }
        }
        return output.toString();
    }
}
