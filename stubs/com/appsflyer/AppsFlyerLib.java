// Stand-in for the AppsFlyer SDK: keeps each event in order and logs it.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Only stored and logged; AppsFlyer's SDK sends events to its servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        events.add(values == null ? eventName : eventName + values);
        Log.d("AppsFlyer", eventName);
    }
}
