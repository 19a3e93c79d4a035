/*
 * Firebase messaging service subclass that receives push notification messages and raw data maps
 * through two callbacks; both are final, so no subclass can override them.
 */
package com.ralvadex.logoguessing.quiz.firebase;

import com.base.firebasesdk.bean.FirebaseMessage;
import com.base.firebasesdk.firebase.FirebaseSdkMessagingService;

import java.util.Map;

public class MessageService extends FirebaseSdkMessagingService {
    @Override
    public final void onPushMessage(final FirebaseMessage message) {
        new StringBuilder("回调是：").append(message.toString());
    }

    @Override
    public final void onPushData(final Map<String, String> map) {
        new StringBuilder("回调是：").append(map.toString());
    }
}
