/*
 * Runs the quiz's start-up work in the background and keeps its results in preferences. InitSource
 * arms the statistics alarm and makes sure the notification scheduler is running. It then calls
 * fetchAbConfig, which downloads the AB JSON from the address in resources and copies the entries
 * named in AB_KEYS, plus quiz_type, into PrefsManager. When the config names a mini_popup image,
 * that image is downloaded to the file MiniPopupManager reads. A step that throws ends the chain
 * so later steps do not run, and InitObserver logs either the message or the error.
 */
package com.ralvadex.logoguessing.quiz.utils;

import android.content.Context;
import android.util.Log;

import com.ralvadex.logoguessing.quiz.GameApplication;
import com.ralvadex.logoguessing.quiz.R;
import com.ralvadex.logoguessing.quiz.mini.MiniPopupManager;
import com.ralvadex.logoguessing.quiz.notification.NotificationScheduler;
import com.ralvadex.logoguessing.quiz.statistic.schedule.StatisticAlarmTask;

import org.json.JSONObject;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The background part of the start: the statistics alarm is armed, the notification keeper is
 * started, and the AB configuration (notification copies and the values the game's getters read) is
 * fetched and stored, with the return popup's image that it names.
 */
public class AsyncTaskRunner {

    private static final String TAG = "AsyncTaskRunner";
    private static final AsyncTaskRunner instance = new AsyncTaskRunner();

    public static AsyncTaskRunner getInstance() {
        return instance;
    }

    /** AB config name -> PrefsManager key. */
    static final String[][] AB_KEYS = {{"notification_data", "key_notification_data"},
            {"treasure", "key_treasure_ab"}, {"pay_card", "key_pay_card_ab"},
            {"subscribe", "key_subscribe_ab"}, {"lottery", "key_lottery_date"},
            {"life_logic", "key_life_logic_ab"}, {"mini_popup", "key_mini_popup_ab"}};

    /** Copies what the address answers into out. */
    private static void download(String url, OutputStream out) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each wait at most 10 seconds. When one runs out the call throws, which
        // ends fetchAbConfig and the rest of the start-up chain.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // For an HTTP error status getInputStream throws instead of returning a body, so nothing
        // is written to out.
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream. out is left open
            // because the caller owns it.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            conn.disconnect();
        }
    }

    void fetchAbConfig() throws Exception {
        Context context = GameApplication.getAppContext();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // download either returns the whole body or throws, so nothing from a failed request is
        // parsed or stored.
        download(context.getString(R.string.ab_config_url), out);
        // A body that is not a JSON object throws JSONException here, before any preference has
        // changed.
        JSONObject config = new JSONObject(out.toString("UTF-8"));
        PrefsManager prefs = PrefsManager.getInstance();
        // Only names present in the answer are written, so a missing name keeps the value an
        // earlier fetch stored. Each value is stored as text: for example {"pay_card":{"a":1}}
        // stores {"a":1} under key_pay_card_ab.
        for (String[] k : AB_KEYS) {
            if (config.has(k[0])) {
                prefs.putString(k[1], config.get(k[0]).toString());
            }
        }
        // A quiz_type that getInt cannot convert throws here and skips the image download below.
        if (config.has("quiz_type")) {
            prefs.putInt("key_quiz_type_campaign", config.getInt("quiz_type"));
        }
        // the return popup's image, read by MiniPopupManager.checkShow
        JSONObject miniPopup = config.optJSONObject("mini_popup");
        // The loop above has already stored mini_popup as text; here only its image_url is used. A
        // mini_popup that is a string or an array gives null, and no download runs.
        if (miniPopup != null && miniPopup.has("image_url")) {
            // The file stream is opened before the download starts, so an existing image is
            // truncated first. try-with-resources closes the stream even when the download throws.
            try (OutputStream image = new FileOutputStream(MiniPopupManager.imageFile(context))) {
                download(miniPopup.getString("image_url"), image);
            }
        }
    }

    /**
     * Because subscribe throws instead of catching, RxJava delivers a failure in any step to the
     * observer's onError, and onNext is never called.
     */
    public static class InitSource implements ObservableOnSubscribe<String> {
        private final AsyncTaskRunner runner;

        public InitSource(AsyncTaskRunner runner) {
            this.runner = runner;
        }

        @Override
        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
            Context context = GameApplication.getAppContext();
            StatisticAlarmTask task = StatisticAlarmTask.create(context);
            // Scheduling comes first, so the alarm is armed even when the later network fetch
            // fails.
            StatisticAlarmTask.schedule(task.context, task.interval);
            NotificationScheduler.getInstance().ensureRunning();
            runner.fetchAbConfig();
            emitter.onNext("ab config stored");
            emitter.onComplete();
        }
    }

    public static class InitObserver implements Observer<String> {
        private final AsyncTaskRunner runner;

        public InitObserver(AsyncTaskRunner runner) {
            this.runner = runner;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
        }

        @Override
        public void onNext(String value) {
            Log.d(TAG, value);
        }

        @Override
        public void onError(Throwable error) {
            // A failure from any start-up step arrives here and is logged with its stack trace.
            Log.w(TAG, "start-up task failed", error);
        }

        @Override
        public void onComplete() {
        }
    }
}
