/*
 * Tests of the video detail page and of the single VideoPlayer that VideoPlayerManager moves
 * between the page's rows. The player is a WebView page: the Android side controls it by loading
 * "javascript:player..." URLs, and the page answers through a JS interface named "remote". The
 * tests call that interface by reflection and read the last loaded URL to see the commands that
 * were sent. setUp sets the network to Wi-Fi, and tests switch it with network() and
 * CONNECTIVITY_ACTION broadcasts. Player time is advanced with the main looper, and the latest
 * page controller is kept in a field for teardown.
 */
package com.cs.bd.infoflow.sdk.core.view.video;

import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.idle;
import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.launch;
import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.network;
import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.records;
import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.served;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.CoreTestSupport;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.noti.NotiSettings;
import com.cs.bd.infoflow.sdk.core.view.DetailTestSupport;
import com.cs.bd.infoflow.sdk.core.view.base.ProxyActivity;
import com.cs.bd.infoflow.sdk.core.view.play.VideoPlayer;
import com.cs.bd.infoflow.sdk.core.view.play.VideoPlayerManager;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.impl.EnvHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The video detail page and its player; the player's clock follows the looper's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cs.bd.infoflow.sdk.core.view.play")
public class VideoDetailActivityTest {
    private Application app;
    private InfoBean item;
    /**
     * Holds the controller of the page opened most recently, so that a test can later pause, stop
     * and destroy it.
     */
    private ActivityController<ProxyActivity> page;

    @Before
    public void setUp() throws Exception {
        app = DetailTestSupport.setUp();
        item = served("dv-1", 0);
        // Wi-Fi is the default network, and on Wi-Fi the first video plays on opening.
        network(ConnectivityManager.TYPE_WIFI, true);
    }

    @AfterClass
    public static void stop() {
        StubServer.stop();
    }

    private ProxyActivity open(int openFrom) throws Exception {
        // openFrom is passed through to the page; the reopen-dialog test uses 2 where every other
        // test uses 1.
        VideoDetailActivity.startActivity(app, InfoFlowConfig.VIDEO, item.toString(), openFrom);
        page = launch();
        // Gives the page window focus, as a real launch does, before the tests look at the player.
        page.windowFocusChanged(true);
        return page.get();
    }

    private static RecyclerView list(ProxyActivity a) {
        return a.findViewById(R.id.video_info);
    }

    private static View row(ProxyActivity a, int position) {
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * There is a single player; tests find out which row holds it by comparing its parent with
     * that row's container.
     */
    private static VideoPlayer player() {
        return VideoPlayerManager.getInstance().getPlayer();
    }

    private static ShadowWebView web() {
        return shadowOf((WebView) player().findViewById(R.id.webview));
    }

    /**
     * The last URL the player's WebView loaded: either the player page itself or the last
     * javascript: command sent to it.
     */
    private static String lastJs() {
        return web().getLastLoadedUrl();
    }

    /** A call of the player page on its JS bridge "remote". */
    private static void remote(String method, int... args) {
        // callInstanceMethod needs the parameter types. For example, remote("onMusicProgress", 95,
        // 30) calls onMusicProgress(int, int) with those values.
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = ClassParameter.from(int.class, args[i]);
        }
        ReflectionHelpers.callInstanceMethod(web().getJavascriptInterface("remote"), method, params);
        // Runs the UI work the bridge call posted, so the player's views are updated before any
        // assertion.
        idle();
    }

    private static void later(int seconds) {
        // Advances the main looper's clock, which also drives the player's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void opensOnThePlayerPageWithTheVideoItsRelatedVideosAndAnAd() throws Exception {
        // On mobile data the player page loads but no loadVideoById follows, so the player page
        // URL is still the last URL loaded.
        network(ConnectivityManager.TYPE_MOBILE, true);
        ProxyActivity a = open(1);
        assertEquals("https://activity.videohost.example/sdk/player.html", lastJs());
        VideoDetailAdapter adapter = (VideoDetailAdapter) list(a).getAdapter();
        // The adapter holds the opened video at 0, the ad at 1 and the related videos after it,
        // starting with "dv-1": 8 entries in all.
        assertEquals(item.getId(), ((InfoBean) adapter.getItem(0)).getId());
        assertTrue(adapter.getItem(1) instanceof NativeAd);
        assertEquals("dv-1", ((InfoBean) adapter.getItem(2)).getId());
        assertEquals(8, adapter.getItemCount());
        assertEquals(1, records("uploadDetailAttach|true").size());
    }

    @Test
    public void onWifiTheFirstVideoPlaysAndThePageDrivesThePlayerThroughItsBridge() throws Exception {
        ProxyActivity a = open(1);
        assertSame(row(a, 0).findViewById(R.id.webView_container), player().getParent());
        assertEquals("javascript:player.loadVideoById('" + item.getVideoUrl() + "');", lastJs());
        remote("onMusicReady");
        // State 3 shows the loading view, state 1 marks the player as playing and shows the pause
        // button, and state 2 shows the play button again.
        remote("onMusicState", 3);
        assertEquals(View.VISIBLE, player().findViewById(R.id.loading).getVisibility());
        remote("onMusicState", 1);
        assertTrue(player().isPlaying());
        assertEquals(View.VISIBLE, player().findViewById(R.id.iv_pause).getVisibility());
        assertEquals(View.GONE, player().findViewById(R.id.imageview).getVisibility());
        // The progress arguments are the total and the current seconds: 95 s gives "01:35" and 30
        // s gives "00:30".
        remote("onMusicProgress", 95, 30);
        assertEquals("00:30", ((TextView) player().findViewById(R.id.tv_current_time)).getText().toString());
        assertEquals("01:35", ((TextView) player().findViewById(R.id.tv_total_time)).getText().toString());
        remote("onMusicState", 2);
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, player().findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void tapPlaysTheRowAndTheControlsShowForThreeSeconds() throws Exception {
        ProxyActivity a = open(1);
        // Tapping a row moves the player into that row, loads its video and counts one click play.
        row(a, 2).performClick();
        assertSame(row(a, 2).findViewById(R.id.webView_container), player().getParent());
        assertEquals("javascript:player.loadVideoById('vid01');", lastJs());
        assertEquals(1, VideoPlayerManager.getInstance().getClickPlayCount());
        // The pause button sends pauseVideo and marks the pause as manual. Tapping the main area
        // shows the controls, which later(3) hides again.
        player().findViewById(R.id.iv_pause).performClick();
        assertEquals("javascript:player.pauseVideo();", lastJs());
        assertTrue(player().getManualPause());
        player().findViewById(R.id.layout_main).performClick();
        assertEquals(View.VISIBLE, player().findViewById(R.id.layout_play).getVisibility());
        later(3);
        assertEquals(View.GONE, player().findViewById(R.id.layout_play).getVisibility());
    }

    @Test
    public void onMobileDataTheTipComesFirst() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, true);
        ProxyActivity a = open(1);
        // On mobile data the tip dialog comes first, and the player stays out of the row until
        // "continue" is tapped; after that the manager reports it as suspended.
        row(a, 2).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertNotSame(row(a, 2).findViewById(R.id.webView_container), player().getParent());
        tip.findViewById(R.id.network_tip_dialog_continue).performClick();
        assertSame(row(a, 2).findViewById(R.id.webView_container), player().getParent());
        assertTrue(VideoPlayerManager.getInstance().isSuspended());

        // leaving Wi-Fi while playing pauses behind the tip; back on Wi-Fi it plays on
        page.pause().stop().destroy();
        network(ConnectivityManager.TYPE_WIFI, true);
        open(1);
        remote("onMusicState", 1);
        // Switching to mobile while a video plays shows the tip and sends pauseVideo. Switching
        // back to Wi-Fi closes the tip and sends playVideo.
        network(ConnectivityManager.TYPE_MOBILE, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("javascript:player.pauseVideo();", lastJs());
        remote("onMusicState", 2);
        network(ConnectivityManager.TYPE_WIFI, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(tip.isShowing());
        assertEquals("javascript:player.playVideo();", lastJs());
    }

    @Test
    public void retryAfterAFailedLoadThenTheListGrowsAsItScrolls() throws Exception {
        EnvHelper env = (EnvHelper) Wrappers.get(IEnvHelper.class);
        String feed = env.getParams().feedUrl;
        // The feed URL is pointed at a port where nothing answers, so the first load fails and the
        // retry view is shown.
        env.getParams().feedUrl = "http://127.0.0.1:1"; // nothing answers there
        ProxyActivity a = open(1);
        View retry = a.findViewById(R.id.cl_infoflow_view_retry_stub);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The real feed URL is restored before retry is tapped; the refreshing view is shown until
        // the background load has been drained.
        env.getParams().feedUrl = feed;
        retry.findViewById(R.id.cl_retry_buttom).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cl_infoflow_view_refreshing_stub).getVisibility());
        CoreTestSupport.drain();
        assertEquals(View.GONE, a.findViewById(R.id.cl_infoflow_view_refreshing_stub).getVisibility());
        assertEquals(7, videos(a));

        // The fling reaches the end of the list, and the next page of the feed adds 6 videos,
        // taking 7 to 13.
        list(a).fling(0, 20000);
        later(2);
        CoreTestSupport.drain();
        assertEquals(13, videos(a));
    }

    /**
     * Counts only the InfoBean entries, so ads are left out of the count.
     */
    private static int videos(ProxyActivity a) {
        VideoDetailAdapter adapter = (VideoDetailAdapter) list(a).getAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            n += adapter.getItem(i) instanceof InfoBean ? 1 : 0;
        }
        return n;
    }

    @Test
    public void reopenDialogOnBackFromANotificationOncePerDayAndAWeekAfterARejection() throws Exception {
        // Overlay permission is granted, and the number of dialogs already shown is taken as the
        // baseline for the later counts.
        ShadowSettings.setCanDrawOverlays(true);
        NotiSettings noti = NotiSettings.getInstance(app);
        int dialogs = ShadowDialog.getShownDialogs().size();
        ProxyActivity a = open(1);
        a.onBackPressed();
        assertTrue(a.isFinishing()); // not from a notification

        // Opened with 2, back shows the reopen dialog and holds the page. Cancel finishes the
        // page, stores a reject time and records "reportReopenCancel|1".
        a = open(2);
        a.onBackPressed();
        Dialog reopen = ShadowDialog.getLatestDialog();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(a.isFinishing());
        reopen.findViewById(R.id.reopen_tip_btn_cancel).performClick();
        assertTrue(a.isFinishing());
        assertTrue(noti.getLastRejectTime() > 0);
        assertEquals(1, records("reportReopenCancel|1").size());

        // With the reject time cleared, the dialog that was shown today is still enough to keep it
        // from showing again.
        noti.setLastRejectTime(0);
        a = open(2);
        a.onBackPressed();
        assertTrue(a.isFinishing()); // shown today already

        long day = TimeUnit.DAYS.toMillis(1);
        // The last show is moved back a day, so only the reject time now decides: 6 days blocks
        // the dialog and 8 days allows it.
        noti.setLastShowTime(System.currentTimeMillis() - day);
        noti.setLastRejectTime(System.currentTimeMillis() - 6 * day);
        a = open(2);
        a.onBackPressed();
        assertTrue(a.isFinishing()); // rejected within the week

        noti.setLastRejectTime(System.currentTimeMillis() - 8 * day);
        a = open(2);
        a.onBackPressed();
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        // Confirm also finishes the page, and records "reportReopenConfirm|1".
        ShadowDialog.getLatestDialog().findViewById(R.id.reopen_tip_btn_confirm).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, records("reportReopenConfirm|1").size());
    }

    @Test
    public void playTimeLeavesOutPausesAndSevenSecondsCountAsWatched() throws Exception {
        ProxyActivity a = open(1);
        remote("onMusicState", 1);
        // Play time is 2 s before the pause plus 6 s after it, and the 60 s of the pause are not
        // counted. So the progress record holds about 8000 ms.
        later(2);
        player().findViewById(R.id.iv_pause).performClick();
        later(60);
        player().findViewById(R.id.iv_play).performClick();
        later(6);
        player().findViewById(R.id.iv_play).performClick(); // play with no pause before adds no pause
        remote("onMusicProgress", 95, 8);
        // Ending at state 0 sends this video's time and counts it as watched once, since its 8 s
        // are past seven seconds.
        remote("onMusicState", 0); // ended: the next video plays and this one's time is sent
        assertTrue(records("progress|" + item.getId() + "|").get(0).matches(".*\\|8\\d\\d\\d"));
        assertEquals(1, records("event|" + item.getId() + "|").stream().filter(r -> r.endsWith("|3|2")).count());

        // The next video plays for only 3 s before the page is destroyed. It adds a second
        // progress record but no second "|3|2" event.
        later(3);
        remote("onMusicProgress", 60, 3);
        page.pause().stop().destroy();
        assertEquals(2, records("progress|").size());
        assertEquals(1, records("uploadPlayCount|2|2|0").size()); // two auto plays on this page
        assertEquals(1, records("event|").stream().filter(r -> r.endsWith("|3|2")).count());
    }
}
