// Stand-in for the maker's Firebase push SDK (com.base.firebasesdk): a plain Service that hands a message's notification to onPushMessage and its data to onPushData.
package com.base.firebasesdk.firebase;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.base.firebasesdk.bean.FirebaseMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseSdkMessagingService extends Service {
    public abstract void onPushMessage(FirebaseMessage message);

    public abstract void onPushData(Map<String, String> data);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A message arrives as the extras of a MESSAGING_EVENT intent: "gcm.notification.title"/"gcm.notification.body", other keys are data. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                if (!key.startsWith("gcm.notification.")) {
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
            if (extras.containsKey("gcm.notification.title") || extras.containsKey("gcm.notification.body")) {
                onPushMessage(new FirebaseMessage(extras.getString("gcm.notification.title"), extras.getString("gcm.notification.body")));
            }
            if (!data.isEmpty()) {
                onPushData(data);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
