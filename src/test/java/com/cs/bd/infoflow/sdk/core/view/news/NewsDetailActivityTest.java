/*
 * Tests of the news detail page and of the in-app browser it opens for links. Each test opens a
 * serialized InfoBean through NewsDetailActivity.startActivity and launch(). It then drives the
 * page through the shadows of its WebView: loaded URLs, the chrome and view clients, reload and
 * back counts. It also checks the related-news adapter and the statistics records. Read and stay
 * times are checked by advancing the main looper between lifecycle steps of the returned
 * controller.
 */
package com.cs.bd.infoflow.sdk.core.view.news;

import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.launch;
import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.records;
import static com.cs.bd.infoflow.sdk.core.view.DetailTestSupport.served;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.view.DetailTestSupport;
import com.cs.bd.infoflow.sdk.core.view.base.ProxyActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** The news detail page and the in-app browser; the pages' clock follows the looper's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cs.bd.infoflow.sdk.core.view.news")
public class NewsDetailActivityTest {
    private Application app;
    /**
     * Recreated before each test as the served item "dn-1" at index 0.
     */
    private InfoBean item;

    @Before
    public void setUp() throws Exception {
        app = DetailTestSupport.setUp();
        item = served("dn-1", 0);
    }

    @AfterClass
    public static void stop() {
        StubServer.stop();
    }

    /**
     * Unlike the helper in the interstitial tests, this one does not idle, and it returns the
     * controller so that tests can pause, resume and destroy the page.
     */
    private ActivityController<ProxyActivity> open(InfoBean info) throws Exception {
        NewsDetailActivity.startActivity(app, InfoFlowConfig.FOR_YOU, info.toString(), 1);
        return launch();
    }

    private static WebView web(ProxyActivity a) {
        return a.findViewById(R.id.web_news_detail_content);
    }

    private static NewsDetailAdapter related(ProxyActivity a) {
        return (NewsDetailAdapter) ((RecyclerView) a.findViewById(R.id.recycler_news_detail_about_news)).getAdapter();
    }

    @Test
    public void opensTheArticleClippedAboveTheRelatedItemsAndOneAd() throws Exception {
        ProxyActivity a = open(item).get();
        assertEquals(item.getContentUrl(), shadowOf(web(a)).getLastLoadedUrl());
        // Before "read more" is tapped, the article WebView is clipped to 400 dp.
        assertEquals(DrawUtils.dip2px(400), web(a).getLayoutParams().height);
        // The chrome client is called directly because no real page loads here. A progress of 80
        // is already enough to hide the progress view.
        shadowOf(web(a)).getWebChromeClient().onProgressChanged(web(a), 80);
        assertEquals(View.GONE, a.findViewById(R.id.news_detail_process).getVisibility());
        NewsDetailAdapter list = related(a);
        int ads = 0;
        // Counts the NativeAd entries among the related items; exactly one must be present.
        for (int i = 0; i < list.getItemCount(); i++) {
            ads += list.getItem(i) instanceof NativeAd ? 1 : 0;
        }
        assertEquals(1, ads);
        assertEquals(7, list.getItemCount()); // the 6 other news of the server's page and the ad
        // Position 1 holds an item with id "dn-1" that is marked recommended.
        assertEquals("dn-1", ((InfoBean) list.getItem(1)).getId());
        assertTrue(((InfoBean) list.getItem(1)).isRecommended());
        assertEquals(1, records("uploadDetailAttach|false").size());
        assertEquals(1, records("uploadRelatedNewsShow").size());
        assertEquals(1, records("event|dn-1|").size());
    }

    @Test
    public void readMoreShowsTheWholeArticle() throws Exception {
        ProxyActivity a = open(item).get();
        View more = a.findViewById(R.id.fl_news_detail_read_more);
        // Tapping read more lets the WebView wrap its content, hides the button and adds an event
        // record for the item that ends with "|foryou|3|2".
        more.performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, web(a).getLayoutParams().height);
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(1, records("uploadReadMoreClick").size());
        assertTrue(records("event|" + item.getId() + "|").get(0).endsWith("|foryou|3|2"));
    }

    @Test
    public void offlineShowsTheToast() throws Exception {
        // A mobile network that is not connected is enough for the page to show the no-network
        // toast on opening.
        DetailTestSupport.network(ConnectivityManager.TYPE_MOBILE, false);
        open(item);
        assertEquals(app.getString(R.string.cl_infoflow_news_detail_no_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadErrorShowsRetryWhichReloads() throws Exception {
        ProxyActivity a = open(item).get();
        WebView web = web(a);
        // Error code -2 is passed straight to the page's view client. The page hides the WebView,
        // and retry shows it again with the progress view and reloads exactly once.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", item.getContentUrl());
        View retry = a.findViewById(R.id.iv_refresh);
        assertEquals(View.GONE, web.getVisibility());
        retry.performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.news_detail_process).getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void tapOnARelatedItemOpensItsArticle() throws Exception {
        ProxyActivity a = open(item).get();
        RecyclerView list = a.findViewById(R.id.recycler_news_detail_about_news);
        // Clicking the row at adapter position 1 starts a new detail page, which launch() picks
        // up; that page loads the item's content URL.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, records("uploadRelatedNewsClick").size());
        ProxyActivity next = launch().get();
        assertEquals(((InfoBean) related(a).getItem(1)).getContentUrl(), shadowOf(web(next)).getLastLoadedUrl());
    }

    @Test
    public void readTimeOnPauseAndStayTimeOfSevenSecondsOnDestroy() throws Exception {
        ActivityController<ProxyActivity> c = open(item);
        // 3 s of looper time before the pause produce "uploadReadTime|3".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        c.pause();
        assertEquals(1, records("uploadReadTime|3").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // paused: not stay time
        c.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Stay time counts only resumed time, 3 s plus 4 s. So the progress record ends in a
        // four-digit millisecond count starting with 7.
        c.pause().stop().destroy();
        String progress = records("progress|" + item.getId() + "|").get(0);
        assertTrue(progress, progress.matches(".*\\|7\\d\\d\\d")); // 7 s (and the frames' few ms), not the paused minute

        // This second page stays only 6 s, under seven seconds, so no second progress record is
        // made.
        ActivityController<ProxyActivity> shorter = open(served("dn-1", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shorter.pause().stop().destroy();
        assertEquals(1, records("progress|").size());
    }

    @Test
    public void backLeavesTheOtherPagesAndCloseEndsThemAll() throws Exception {
        ProxyActivity first = open(item).get();
        ProxyActivity second = open(served("dn-1", 1)).get();
        ProxyActivity third = open(served("dn-1", 2)).get();
        // Back finishes only the top page. The close button on the second page then finishes every
        // detail page, including the first.
        third.onBackPressed();
        assertTrue(third.isFinishing());
        assertFalse(second.isFinishing());
        second.findViewById(R.id.iv_news_detail_close).performClick();
        assertTrue(first.isFinishing() && second.isFinishing());
    }

    @Test
    public void innerBrowserKeepsLinksAndGoesBackRefreshesAndCloses() throws Exception {
        ProxyActivity a = open(item).get();
        String link = StubServer.BASE + "/detail/article/dn-5.html";
        // The article's view client claims the link (returns true) and opens it in
        // NewsDetailInnerActivity, which launch() then picks up.
        assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), link));
        ProxyActivity inner = launch().get();
        WebView web = inner.findViewById(R.id.web_view);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        String next = StubServer.BASE + "/detail/article/dn-6.html";
        // Inside the in-app browser a further link is loaded into the same WebView rather than
        // opening another page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(link); // the WebView's history of the two pages
        shadowOf(web).pushEntryToHistory(next);
        inner.findViewById(R.id.news_refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // With two history entries the first back goes back within the WebView; the second, with
        // nothing left to go back to, finishes the page.
        inner.findViewById(R.id.news_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(inner.isFinishing());
        inner.findViewById(R.id.news_back).performClick();
        assertTrue(inner.isFinishing());

        NewsDetailInnerActivity.startActivity(app, link, 0);
        ProxyActivity closed = launch().get();
        closed.findViewById(R.id.news_close).performClick();
        assertTrue(closed.isFinishing());
        // A null link makes the in-app browser finish as soon as it is launched.
        NewsDetailInnerActivity.startActivity(app, null, 0);
        assertTrue(launch().get().isFinishing());
    }
}
