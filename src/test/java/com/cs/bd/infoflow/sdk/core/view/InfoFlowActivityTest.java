/*
 * Tests the feed screen as a whole, each test starting from the state FeedTestBase prepares. The
 * cases are: opening through the SDK, opening from the host's bridge on an SDK not yet set up, the
 * double-back exit, the exit listener, and the bring-back overlay shown on back. Assertions read
 * the tab strip, the adapter rows, the statistics records and the intents the app started.
 */
package com.cs.bd.infoflow.sdk.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.InfoFlowSdk;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.view.bring.BannerRecordManager;
import com.ralvadex.logoguessing.quiz.UnityPlayerActivity;
import com.ralvadex.logoguessing.quiz.unityevent.UnityEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoFlowActivityTest extends FeedTestBase {

    @Test
    public void openShowsTabsAndTheServedItemsAndUploadsPendingCounters() throws Exception {
        // A pending slide count of 7 is stored before opening. The stats record carrying 7 and the
        // null read below check that it is uploaded on open and then cleared.
        ConfigHelper.getInstance(app).setPendingSlideCount(InfoFlowConfig.VIDEO.getSender(), 7);
        open();
        ViewGroup tabs = activity.findViewById(R.id.cl_infoflow_tabContainer);
        assertEquals(2, tabs.getChildCount());
        assertEquals("For You", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertNotEquals(Typeface.DEFAULT_BOLD, ((TextView) tabs.getChildAt(0)).getTypeface());
        assertEquals("fy-1", ((InfoBean) rows(InfoFlowConfig.FOR_YOU).get(0)).getId());
        assertTrue(list(InfoFlowConfig.FOR_YOU).getChildCount() > 0);
        // The record list is the assertion message, so a failure prints every record sent.
        assertTrue(stats().toString(), stats().containsAll(List.of("uploadSlideCount|7|2|0|200|true", "uploadEnter|200|true", "uploadOpenFrom|3|200|true")));
        assertNull(ConfigHelper.getInstance(app).getPendingSlideCount(InfoFlowConfig.VIDEO.getSender()));
        activity.findViewById(R.id.cl_infoflow_main_setting).performClick();
        assertEquals(InfoFlowSettingActivity.class.getCanonicalName(), started());
    }

    @Test
    public void showInfoWidgetBridgeSetsTheSdkUpThroughTheHostAndOpensTheFeed() throws Exception {
        // Undoes the autoInit from setUp, so isSetup below can be true only if the bridge call set
        // the SDK up.
        reset(); // not set up: the bridge has it done
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityEventHandler.getInstance().ShowInfoWidgetBridge();
        // Runs only what is already due on the main looper, then drains background work.
        idle(0);
        assertTrue(InfoFlowSdk.getInstance(app).isSetup());
        // The feed was started from the host activity, so its intent is read from that activity's
        // shadow rather than the application's.
        show(shadowOf(game).getNextStartedActivity());
        assertTrue(items(InfoFlowConfig.FOR_YOU) >= 10);
    }

    @Test
    public void backTwiceWithinASecondExitsLaterPressesOnlyToast() throws Exception {
        open();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.cl_infoflow_click_twice_to_exit), toast());
        // A real sleep past the one-second window makes the next press count as a first press
        // again, so it only toasts.
        Thread.sleep(1100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Two toasts: the first press and the late one.
        assertEquals(2, shadowOf(app).getShownToasts().size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(InfoFlowActivity.isFinishExit());
        assertTrue(stats().contains("uploadExit|200|true"));
    }

    @Test
    public void theExitListenerHearsOnlyOfAFeedTheClientDidNotOpen() throws Exception {
        List<Activity> exits = new ArrayList<>();
        InfoFlowSdk.getInstance(app).setInfoFlowExistListener(exits::add);
        open();
        // This feed was opened through InfoFlowSdk.open, so destroying it must not reach the
        // listener.
        controller.pause().stop().destroy();
        assertTrue(exits.isEmpty());
        // The pattern needs a nonzero first number, so an upload with a count of zero fails it.
        assertTrue(stats().stream().anyMatch(s -> s.matches("uploadSlideCount\\|[1-9]\\d*\\|1\\|0\\|.*"))); // counted rows sent on leaving
        // Started directly with false; the destroy of this screen is the one the listener must
        // hear.
        InfoFlowActivity.startActivity(app, false);
        show(shadowOf(app).getNextStartedActivity());
        controller.pause().stop().destroy();
        // Exactly one call, holding the destroyed activity, also proves the first feed added
        // nothing.
        assertEquals(List.of(activity), exits);
        assertTrue(stats().contains("uploadOpenFrom|1|200|true"));
    }

    @Test
    public void backShowsTheDueBringOverlayWhoseCloseIsCounted() throws Exception {
        // The style 4 config is in place before opening, so the overlay is due at the first back
        // press.
        bring(4);
        open();
        // With an overlay due, back shows it instead of toasting or finishing.
        activity.onBackPressed();
        View close = activity.findViewById(R.id.cl_infoflow_close);
        assertFalse(activity.isFinishing());
        assertTrue(stats().contains("uploadBannerShow|com.example.game|4|200|false"));
        close.performClick();
        // Closing hides the close button's parent container.
        assertEquals(View.GONE, ((View) close.getParent()).getVisibility());
        // The close is counted once. After this the overlay is no longer due.
        assertEquals(1, BannerRecordManager.getInstance(app).getCloseCount());
        activity.onBackPressed(); // no longer due: the double-back toast
        assertEquals(app.getString(R.string.cl_infoflow_click_twice_to_exit), toast());
    }
}
