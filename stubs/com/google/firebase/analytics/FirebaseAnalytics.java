// Stand-in for Firebase Analytics: keeps each event in order and logs it.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** Logs an event without parameters. */
    public void a(String eventName) {
        events.add(eventName);
        Log.d("FirebaseAnalytics", eventName);
    }
}
