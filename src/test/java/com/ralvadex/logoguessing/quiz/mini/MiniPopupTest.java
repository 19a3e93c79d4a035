/*
 * Tests MiniPopupManager and MiniActivity. The manager decides from an A/B JSON stored in
 * preferences whether to start MiniActivity. checkShow(now) starts it only when the switch is "1",
 * the app is in the background and interval_hours have passed since the stored last-show time. The
 * manager is a singleton whose style, buttonText, dataId and image fields MiniActivity reads to
 * pick and fill one of two layouts. Each call to started() takes the next started intent or
 * returns null.
 */
package com.ralvadex.logoguessing.quiz.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.cs.statistic.StatisticsManager;
import com.ralvadex.logoguessing.quiz.R;
import com.ralvadex.logoguessing.quiz.UnityPlayerActivity;
import com.ralvadex.logoguessing.quiz.UnityPlayerActivityTest;
import com.ralvadex.logoguessing.quiz.notification.NotificationMessageReceiver;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import stubserver.AppRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MiniPopupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The singleton keeps its fields between tests, so each test sets the fields it relies on.
     */
    private final MiniPopupManager popup = MiniPopupManager.getInstance();

    @Before
    public void reset() {
        StatisticsManager.RECORDS.clear();
        // A last-show time of 0 makes the first checkShow in a test due.
        PrefsManager.getInstance().putLong("key_mini_popup_last_time", 0);
        config("1");
    }

    private static void config(String on) {
        PrefsManager.getInstance().putString("key_mini_popup_ab",
                "{\"switch\":\"" + on + "\",\"style\":2,\"button_text\":\"Go\",\"data_id\":\"21\",\"interval_hours\":24}");
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dueWhenSwitchedOnInTheBackgroundAndTheIntervalPassed() {
        long now = System.currentTimeMillis();
        // No activity is running, so the app counts as in the background and the popup starts.
        popup.checkShow(now);
        Intent shown = started();
        assertEquals(MiniActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The fields are filled from the config: style 2, button text Go, data id 21.
        assertEquals("2 Go 21", popup.style + " " + popup.buttonText + " " + popup.dataId);

        // One hour after a show is inside the 24-hour interval.
        popup.checkShow(now + 3600000L);
        assertNull(started());
        config("0");
        // 25 hours would be due, but the switch is off.
        popup.checkShow(now + 25 * 3600000L);
        assertNull(started());
        config("1");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Takes the game activity's own start intent, so only a popup intent could remain.
        started();
        // Still 25 hours later with the switch on, but the game is in the foreground, so nothing
        // starts.
        popup.checkShow(now + 25 * 3600000L);
        assertNull(started());
    }

    @Test
    public void startUpStoresTheServedSecondStyleAndAnUnlockInTheBackgroundShowsIt() throws Exception {
        StubServer.start();
        AppRoutes.install();
        try {
            File served = new File("stubs/data/app/mini_popup.png");
            // Pause and stop put the game in the background after its start-up has asked for the
            // popup config and image.
            Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause().stop();
            // The download is complete once the stored image has the same byte length as the
            // served file.
            UnityPlayerActivityTest.await(() -> MiniPopupManager.imageFile(app).length() == served.length());
            NotificationMessageReceiver receiver = new NotificationMessageReceiver();
            // A screen-off followed by a user-present makes an unlock.
            receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
            receiver.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
            // A one-element array, because the lambda can only capture effectively final locals.
            Intent[] mini = new Intent[1];
            UnityPlayerActivityTest.await(() -> {
                // Drains every started intent on each poll and keeps the MiniActivity one, since
                // other activities may start as well.
                for (Intent next; (next = started()) != null; ) {
                    if (next.getComponent() != null && MiniActivity.class.getName().equals(next.getComponent().getClassName())) {
                        mini[0] = next;
                    }
                }
                return mini[0] != null;
            });
            MiniActivity activity = Robolectric.buildActivity(MiniActivity.class, mini[0]).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.style_two).getVisibility());
            // The bitmap decoded from the served file is 96 pixels wide.
            assertEquals(96, popup.image.getWidth());
            // "Play now" instead of the "Go" set in reset shows that the served config replaced
            // the local one.
            assertEquals("Play now", ((Button) activity.findViewById(R.id.style_two_btn)).getText().toString());
        } finally {
            StubServer.stop();
        }
    }

    @Test
    public void tapOpensTheGameAndTracksTheClick() {
        // The fields are set directly, so no config or interval check is involved.
        popup.style = 1;
        popup.dataId = "21";
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.style_one).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.style_two).getVisibility());
        activity.findViewById(R.id.style_one_btn).performClick();
        assertEquals(UnityPlayerActivity.class.getName(), started().getComponent().getClassName());
        // The last fields carry data id 21 and style 1.
        assertTrue(StatisticsManager.RECORDS.contains("103|lqf_callback_click||21|1|"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeTracksTheCloseAndTheSecondStyleNeedsImageAndText() {
        popup.style = 2;
        // Style two shows only when both an image and button text are present, so both are set.
        popup.image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        popup.buttonText = "Go";
        popup.dataId = "21";
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.style_two).getVisibility());
        assertEquals("Go", ((Button) activity.findViewById(R.id.style_two_btn)).getText().toString());
        activity.findViewById(R.id.style_two_close).performClick();
        assertTrue(StatisticsManager.RECORDS.contains("103|lqf_callback_close||21|2|"));
        // Closing records the event but starts no activity.
        assertNull(started());
    }

    @Test
    public void closesItselfAfterFiveSeconds() {
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        // After 4.9 s of looper time the activity is still open. Another 0.2 s passes the
        // five-second mark and finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }
}
