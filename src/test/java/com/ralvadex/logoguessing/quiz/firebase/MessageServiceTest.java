/*
 * Starts MessageService with an intent shaped like a Firebase messaging event, which carries a
 * notification title and one data pair. It checks that the service logged the notification and
 * then the data map under the FirebaseSdk tag.
 */
package com.ralvadex.logoguessing.quiz.firebase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    @Test
    public void pushMessageAndDataReachTheService() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "New logos").putExtra("level", "12");
        // create() followed by startCommand delivers the intent through onStartCommand, with flags
        // 0 and start id 1.
        Robolectric.buildService(MessageService.class, push).create().startCommand(0, 1);
        // Joining in log order also checks that the message line comes before the data line.
        assertEquals("push message|push data {level=12}", ShadowLog.getLogsForTag("FirebaseSdk").stream()
                .map(l -> l.msg).collect(Collectors.joining("|")));
    }
}
