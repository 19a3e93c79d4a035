package com.ralvadex.logoguessing.quiz.utils;

import android.util.Log;

import com.ralvadex.logoguessing.quiz.GameApplication;
import com.ralvadex.logoguessing.quiz.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The background part of the start: the AB configuration (notification copies and the values the
 * game's getters read) is fetched and stored.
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

    void fetchAbConfig() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(
                GameApplication.getAppContext().getString(R.string.ab_config_url)).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            conn.disconnect();
        }
        JSONObject config = new JSONObject(out.toString("UTF-8"));
        PrefsManager prefs = PrefsManager.getInstance();
        for (String[] k : AB_KEYS) {
            if (config.has(k[0])) {
                prefs.putString(k[1], config.get(k[0]).toString());
            }
        }
        if (config.has("quiz_type")) {
            prefs.putInt("key_quiz_type_campaign", config.getInt("quiz_type"));
        }
    }

    public static class InitSource implements f.d_2<String> {
        private final AsyncTaskRunner runner;

        public InitSource(AsyncTaskRunner runner) {
            this.runner = runner;
        }

        @Override
        public void a(f.c_2<String> emitter) throws Exception {
            runner.fetchAbConfig();
            emitter.onNext("ab config stored");
            emitter.onComplete();
        }
    }

    public static class InitObserver implements f.g_2<String> {
        private final AsyncTaskRunner runner;

        public InitObserver(AsyncTaskRunner runner) {
            this.runner = runner;
        }

        @Override
        public void onNext(String value) {
            Log.d(TAG, value);
        }

        @Override
        public void onError(Throwable error) {
            Log.w(TAG, "start-up task failed", error);
        }

        @Override
        public void onComplete() {
        }
    }
}
