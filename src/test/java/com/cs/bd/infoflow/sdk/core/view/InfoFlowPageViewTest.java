/*
 * Tests a single feed page. It covers cache use against a refresh request, a failed load and its
 * retry, tab and swipe switching, pull to refresh and load more, item taps and scroll reporting,
 * ad rows, and the bring-back banner and list insert with the times they become due. Requests are
 * counted through uploadRefreshRequest records. A network failure is made by routing the feed path
 * on StubServer to a handler that returns null.
 */
package com.cs.bd.infoflow.sdk.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.view.bring.BannerRecordManager;
import com.cs.bd.infoflow.sdk.core.view.bring.BringManager;
import com.cs.bd.infoflow.sdk.core.view.news.NewsDetailActivity;
import com.cs.bd.infoflow.sdk.core.view.video.VideoDetailActivity;
import com.cs.bd.infoflow.sdk.core.widget.NestedRecyclerLayout;
import com.cs.bd.infoflow.sdk.core.widget.adapter.InfoFlowAdapter;
import com.cs.bd.infoflow.sdk.core.widget.adapter.PlaceholderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InfoFlowPageViewTest extends FeedTestBase {
    static final InfoFlowConfig FOR_YOU = InfoFlowConfig.FOR_YOU, VIDEO = InfoFlowConfig.VIDEO;

    /**
     * Each refresh request leaves a statistics record, so an open served from the cache adds none.
     */
    long requests() {
        return stats().stream().filter(s -> s.startsWith("uploadRefreshRequest")).count();
    }

    View view(int id) {
        return page(FOR_YOU).findViewById(id);
    }

    @Test
    public void aValidCacheShowsWithoutARequestAnExpiredOneIsRefreshed() throws Exception {
        open();
        // Destroying the first screen leaves its page cached. The feed route then fails every
        // call, so any request would show up.
        controller.pause().stop().destroy();
        StubServer.route("/feed/", (path, query, body) -> null);
        long before = requests();
        open();
        // No new request: the cache written by the first open is still fresh.
        assertEquals(before, requests());
        assertEquals(11, items(FOR_YOU)); // the cached page and an ad
        controller.pause().stop().destroy();
        // Backdating the stored For You load time by 31 minutes makes the next open request again.
        // commit writes it before that open, and the failing route turns the request into the
        // error toast.
        app.getSharedPreferences("cl_infoflow_loader", 0).edit().putLong("time_foryou", System.currentTimeMillis() - 31 * 60_000).commit();
        open();
        assertEquals(before + 1, requests());
        assertEquals(app.getString(R.string.cl_infoflow_net_err), toast());
        assertEquals(View.VISIBLE, view(R.id.cl_infoflow_nestedRecyclerLayout).getVisibility()); // the cache stays
    }

    @Test
    public void aFailedFirstLoadShowsRetryWhichLoadsAgain() throws Exception {
        // The feed route fails before the very first open, so no cache exists.
        StubServer.route("/feed/", (path, query, body) -> null);
        open();
        assertEquals(app.getString(R.string.cl_infoflow_net_err), toast());
        // The list is made INVISIBLE, not GONE, when nothing has loaded.
        assertEquals(View.INVISIBLE, view(R.id.cl_infoflow_nestedRecyclerLayout).getVisibility());
        // Restores the working feed routes so that the retry can succeed.
        stubserver.FeedRoutes.install();
        View retry = view(R.id.cl_infoflow_err_retry_btn);
        retry.performClick();
        // The retry button hides at once on click, before the load has run.
        assertFalse(retry.isShown());
        // Runs the load started by the retry.
        idle(0);
        assertEquals(View.VISIBLE, view(R.id.cl_infoflow_nestedRecyclerLayout).getVisibility());
        assertTrue(stats().contains("uploadRefreshResult|true|null|1|3|200|true"));
    }

    @Test
    public void tappingOrSwipingChangesPageTappingTheSelectedTabRefreshesWithTheTip() throws Exception {
        open();
        ViewGroup tabs = tab(1);
        InfoFlowViewPager pager = activity.findViewById(R.id.cl_infoflow_viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
        assertEquals("vd-1", ((InfoBean) rows(VIDEO).get(0)).getId());
        // Dragging right by 80% of the pager width goes back to page 0 and selects its tab.
        drag(pager, pager.getWidth() * 0.8f, 0);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(0).isSelected());
        // Tapping the tab already selected refreshes its page, and the tip reports how many
        // stories came back.
        tab(0);
        TextView tip = (TextView) view(R.id.cl_infoflow_updateTip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("10 new stories", tip.getText().toString());
        assertTrue(stats().contains("uploadRefreshResult|true|null|1|2|200|true"));
        // After a further 1.5 s of looper time the tip hides again.
        idle(1500);
        assertEquals(View.INVISIBLE, tip.getVisibility());
    }

    @Test
    public void pullingDownRefreshes() throws Exception {
        open();
        // A 250 px downward drag on the nested layout is taken as a pull to refresh.
        drag(view(R.id.cl_infoflow_nestedRecyclerLayout), 0, 250);
        assertTrue(stats().contains("uploadRefreshResult|true|null|1|1|200|true"));
    }

    @Test
    public void aRefreshSlideCutShortByAReturnToIdleStartsNoRefresh() throws Exception {
        open();
        NestedRecyclerLayout nested = (NestedRecyclerLayout) view(R.id.cl_infoflow_nestedRecyclerLayout);
        long before = requests();
        // The refresh slide is started and then sent back to idle with 0 before any time passes.
        // The two seconds of idle that follow give any request a chance to be counted, and none
        // may be.
        nested.animateToState(NestedRecyclerLayout.ScrollState.DRAG_REFRESHING);
        nested.returnToIdle(0);
        idle(2000);
        assertEquals(before, requests());
        // The layout must also be scrolled back to the top.
        assertEquals(0, nested.getScrollY());
    }

    @Test
    public void reachingTheEndOrPullingUpLoadsMoreUntilTheEndOfTheData() throws Exception {
        open();
        tab(1);
        View nested = page(VIDEO).findViewById(R.id.cl_infoflow_nestedRecyclerLayout);
        // Six upward drags each reach the end and ask for more. Pages 0 and 1 bring 12 rows, and
        // the later empty pages add none.
        for (int i = 0; i < 6; i++) {
            drag(nested, 0, -300);
        }
        assertEquals(12, items(VIDEO)); // pages 0 and 1, then empty pages
        assertEquals(app.getString(R.string.cl_infoflow_already_the_latest), toast());
        // Counts the end-of-data results so far, since earlier drags already produced some.
        long ends = stats().stream().filter(s -> s.equals("uploadRefreshResult|false|3|2|4|200|true")).count();
        drag(nested, 0, -300); // all rows shown: only pulling up asks again
        // The extra pull adds exactly one more such result and no rows.
        assertEquals(ends + 1, stats().stream().filter(s -> s.equals("uploadRefreshResult|false|3|2|4|200|true")).count());
        assertEquals(12, items(VIDEO));
    }

    @Test
    public void tappingAnItemOpensItsDetailScrolledItemsAreReported() throws Exception {
        open();
        list(FOR_YOU).getChildAt(0).performClick();
        assertEquals(NewsDetailActivity.class.getCanonicalName(), started());
        // fy-5 is absent before the drag and present after it, so its report follows scrolling,
        // not the first layout.
        assertFalse(stats().contains("event|fy-5|101|foryou|1|1"));
        drag(view(R.id.cl_infoflow_nestedRecyclerLayout), 0, -200);
        assertTrue(stats().contains("event|fy-5|101|foryou|1|1"));
        tab(1);
        list(VIDEO).getChildAt(0).performClick();
        assertEquals(VideoDetailActivity.class.getCanonicalName(), started());
    }

    @Test
    public void adPagesGetTheLoadedAdsAsPlaceholderRows() throws Exception {
        open();
        InfoFlowAdapter adapter = (InfoFlowAdapter) list(FOR_YOU).getAdapter();
        // The ad sits at position 1 among the For You rows.
        assertTrue(adapter.getItem(1) instanceof NativeAd);
        RecyclerView.ViewHolder row = list(FOR_YOU).findViewHolderForAdapterPosition(1);
        assertTrue(adapter.getStrategyItem(row.getItemViewType()) instanceof PlaceholderItem);
        // The placeholder row holds the ad's own view as its first child.
        assertEquals(((NativeAd) adapter.getItem(1)).getView(), ((ViewGroup) row.itemView).getChildAt(0));
        assertTrue(stats().contains("uploadAdShow|1002|1|200|true"));
        tab(1);
        // The video page gets no ad rows.
        assertTrue(rows(VIDEO).stream().noneMatch(r -> r instanceof NativeAd));
    }

    @Test
    public void theDuePageBannerOpensItsTargetOnTapWhichResetsTheCloses() throws Exception {
        bring(1);
        // One close is recorded first, so the reset to 0 caused by the tap can be seen.
        BannerRecordManager.getInstance(app).setCloseCount(1);
        open();
        assertTrue(stats().contains("uploadBannerShow|com.example.game|1|200|false"));
        View banner = view(R.id.cl_infoflow_banner_view);
        banner.performClick();
        // The tap starts a market link to the configured target id, not a ProxyActivity screen.
        assertEquals("market://details?id=com.example.game", started());
        assertEquals(0, BannerRecordManager.getInstance(app).getCloseCount());
        // After the tap the banner is hidden as well.
        assertFalse(banner.isShown());
    }

    @Test
    public void theDueListInsertOpensItsTarget() throws Exception {
        bring(3);
        open();
        assertTrue(stats().contains("uploadBannerShow|com.example.game|3|200|false"));
        // The insert is the only row whose data is a View; the test takes the first such row.
        View insert = (View) rows(FOR_YOU).stream().filter(i -> i instanceof View).findFirst().get();
        insert.findViewById(R.id.cl_infoflow_banner).performClick();
        assertEquals("market://details?id=com.example.game", started());
    }

    @Test
    public void theBannerIsDueAnHourAfterItsLastShowADayAfterTwoCloses() throws Exception {
        // A fresh BringManager judges shouldShow from the stored AB config and the banner record.
        BringManager bring = new BringManager(app);
        BannerRecordManager record = BannerRecordManager.getInstance(app);
        // Before bring() no target is configured, so nothing is due.
        assertFalse(bring.shouldShow()); // nothing to bring back
        bring(0);
        assertTrue(bring.shouldShow());
        long now = System.currentTimeMillis();
        // With the last show 59 minutes ago it is not due; at 61 minutes it is.
        record.setLastShowTime(now - 59 * 60_000);
        assertFalse(bring.shouldShow());
        record.setLastShowTime(now - 61 * 60_000);
        assertTrue(bring.shouldShow());
        // Two closes stretch the wait: 61 minutes is no longer enough, and 25 hours is.
        record.setCloseCount(2);
        assertFalse(bring.shouldShow());
        record.setLastShowTime(now - 25 * 3600_000);
        assertTrue(bring.shouldShow());
    }
}
