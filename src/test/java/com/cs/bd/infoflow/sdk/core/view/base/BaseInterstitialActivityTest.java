/*
 * Robolectric tests that drive the news detail page, hosted by ProxyActivity, through the ways of
 * leaving it: the interval that gates the interstitial preload, back showing the interstitial and
 * then finishing, the bring dialog that bring_style switches on, and reports of the home and
 * recents buttons. Each test first gives the AB config through ab(). It then opens a page with
 * NewsDetailActivity.startActivity followed by launch() and idle(). Its checks read the statistics
 * records, the ConfigHelper last load time and the AdManager singleton's ready flag. All tests
 * share StubServer, so it is stopped only once, after the class.
 */
package com.cs.bd.infoflow.sdk.core.view.base;

import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.ab;
import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.idle;
import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.launch;
import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.records;
import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.served;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.AdManager;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.view.DetailTestSupport;
import com.cs.bd.infoflow.sdk.core.view.bring.BannerRecordManager;
import com.cs.bd.infoflow.sdk.core.view.news.NewsDetailActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** What the detail screens do on leaving, through the news detail page. */
@RunWith(RobolectricTestRunner.class)
public class BaseInterstitialActivityTest {
    /**
     * The JSON is deliberately left open so that each test can append its own fields and the
     * closing brace. Its interval of 30 minutes is what the preload test straddles with 29 and 31
     * minutes.
     */
    private static final String AB = "{\"enable\":true,\"interstitial\":true,\"interval_minutes\":30";
    private Application app;
    private ConfigHelper config;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh application from DetailTestSupport, and config is fetched only
        // afterwards so that it belongs to that application.
        app = DetailTestSupport.setUp();
        config = ConfigHelper.getInstance(app);
    }

    @AfterClass
    public static void stop() {
        StubServer.stop();
    }

    /**
     * Returns only the activity, for tests that never need lifecycle steps.
     */
    private ProxyActivity open() throws Exception {
        return openPage().get();
    }

    /**
     * Starts the served item "dn-1" at index 0 and launches the resulting ProxyActivity. idle()
     * then runs the queued main-looper work so the page's loads are done before any assertion. The
     * controller is returned so that a caller can pause, stop and destroy the page.
     */
    private ActivityController<ProxyActivity> openPage() throws Exception {
        NewsDetailActivity.startActivity(app, InfoFlowConfig.FOR_YOU, served("dn-1", 0).toString(), 1);
        ActivityController<ProxyActivity> c = launch();
        idle();
        return c;
    }

    @Test
    public void interstitialIsPreloadedOnlyOnceItsIntervalHasPassed() throws Exception {
        ab(AB + "}");
        // 29 minutes since the last load is still inside the 30-minute interval, so no ad may be
        // preloaded.
        config.setLastLoadTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(29));
        open();
        assertFalse(AdManager.getInstance(app).isAdReady());
        // One "uploadShowState|2" record is still made on this open.
        assertEquals(1, records("uploadShowState|2").size());

        // 31 minutes is past the interval, so the next open preloads and the ad becomes ready.
        config.setLastLoadTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31));
        open();
        assertTrue(AdManager.getInstance(app).isAdReady());
    }

    @Test
    public void backShowsTheInterstitialThenThePageCloses() throws Exception {
        ab(AB + "}");
        ProxyActivity a = open();
        // Back shows the interstitial once, finishes the page and uses up the ad. It also resets
        // the last load time to now, which the under-a-minute check bears out.
        a.onBackPressed();
        assertEquals(1, records("uploadShow|").size());
        assertTrue(a.isFinishing());
        assertFalse(AdManager.getInstance(app).isAdReady());
        assertTrue(System.currentTimeMillis() - config.getLastLoadTime() < 60_000);
    }

    @Test
    public void bringDialogOfStyleTwoComesBeforeLeaving() throws Exception {
        // The bring fields are shared by both halves of the test; only bring_style differs.
        String bring = ",\"bring_id\":\"com.example.other\",\"bring_material\":\"" + StubServer.BASE + "/detail/none.png\"";
        // With style 1, back finishes at once and no banner show is recorded.
        ab(AB + bring + ",\"bring_style\":1}");
        ActivityController<ProxyActivity> plain = openPage();
        plain.get().onBackPressed();
        assertTrue(plain.get().isFinishing());
        assertEquals(0, records("uploadBannerShow").size());
        // The first page is torn down so that it cannot take part in the second half.
        plain.pause().stop().destroy();

        // With style 2, back opens a dialog and holds the page open. Only the dialog's close
        // button finishes the page and raises the close count to 1.
        ab(AB + bring + ",\"bring_style\":2}");
        ProxyActivity a = open();
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(a.isFinishing());
        assertEquals(1, records("uploadBannerShow").size());
        dialog.findViewById(R.id.cl_infoflow_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.isFinishing());
        assertEquals(1, BannerRecordManager.getInstance(app).getCloseCount());
    }

    @Test
    public void homeAndRecentsButtonsAreReported() throws Exception {
        // No ab() call is made here, because the button reports do not depend on the AB config.
        open();
        // Each ACTION_CLOSE_SYSTEM_DIALOGS broadcast carries a "reason" extra. "homekey" and
        // "recentapps" each yield one uploadSystemButtonClick record, and the first record
        // contains "|false".
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertEquals(2, records("uploadSystemButtonClick|").size());
        assertTrue(records("uploadSystemButtonClick|").get(0).contains("|false"));
    }
}
