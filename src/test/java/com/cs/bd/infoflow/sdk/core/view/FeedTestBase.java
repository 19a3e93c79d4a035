/*
 * Shared fixture for the feed tests. StubServer runs once per test class. Before each test the
 * feed and core routes are installed again, SDK static state is wiped, and the SDK is
 * auto-initialised on the Robolectric application, with its pending work drained. Tests call
 * open() or show() to build a ProxyActivity, which fills the controller and activity fields. The
 * lookups tab, page, list, items and rows read those fields, so they need a prior open or show.
 * Time moves only through idle and drag: both advance the main looper and then drain background
 * work.
 */
package com.cs.bd.infoflow.sdk.core.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.infoflow.sdk.CoreTestSupport;
import com.cs.bd.infoflow.sdk.InfoFlowSdk;
import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;
import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.AdLoader;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.view.base.ProxyActivity;
import com.cs.bd.infoflow.sdk.core.view.bring.BannerRecordManager;
import com.cs.bd.infoflow.sdk.core.widget.adapter.InfoFlowAdapter;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.impl.StatisticHelper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.CoreRoutes;
import stubserver.FeedRoutes;
import stubserver.StubServer;

/** The feed under Robolectric: the SDK set up through the host hook, the feed served by the stand-in server. */
abstract class FeedTestBase {
    Application app;
    /**
     * Holds the controller of the last screen built by show(). Tests drive pause, stop and destroy
     * through it, and a later show() replaces it.
     */
    ActivityController<ProxyActivity> controller;
    ProxyActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        // Started once per class, so every test in the class reaches the same server. Only its
        // routes are renewed per test.
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Reinstalling the routes each time undoes any route a previous test replaced, for example
        // one that made the feed path fail.
        FeedRoutes.install();
        CoreRoutes.install();
        // Cleared before autoInit, so each test sets the SDK up from nothing instead of reusing
        // the previous test's singletons.
        reset();
        app = RuntimeEnvironment.getApplication();
        InfoFlowCore.autoInit(app);
        // Lets the work started by autoInit finish, so a test begins with set-up complete.
        CoreTestSupport.drain();
    }

    /** The SDK as before its set-up. */
    static void reset() throws Exception {
        CoreTestSupport.reset();
        // Every static, non-final field of these three classes is nulled, which drops any
        // singleton kept there. Final ones are skipped because Field.set refuses a static final
        // field even after setAccessible.
        for (Class<?> c : new Class<?>[]{InfoFlowSdk.class, BannerRecordManager.class, AdLoader.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** An AB config with a bring-back banner of this style. */
    void bring(int style) throws Exception {
        // The AB config holds the style, a target id and an image address on StubServer, and
        // ConfigHelper stores it. The tests pass styles 0, 1, 3 and 4 and check the view each one
        // brings.
        ConfigHelper.getInstance(app).updateAbConfig(new JSONObject().put("bring_style", style)
                .put("bring_id", "com.example.game").put("bring_material", StubServer.BASE + "/none.png"));
    }

    /** InfoFlowSdk.open from the host, then the started screen. */
    ProxyActivity open() throws Exception {
        // Robolectric records the start instead of launching it. The recorded intent is taken from
        // the application and built into an activity.
        InfoFlowSdk.getInstance(app).open(app);
        return show(shadowOf(app).getNextStartedActivity());
    }

    ProxyActivity show(Intent intent) throws Exception {
        // setup() runs the lifecycle through resume and makes the screen visible, so the full view
        // tree exists on return.
        controller = Robolectric.buildActivity(ProxyActivity.class, intent).setup();
        activity = controller.get();
        // Drains so that loads begun while the screen came up finish before the caller asserts.
        CoreTestSupport.drain();
        return activity;
    }

    /** Taps tab i; returns the tab strip. */
    ViewGroup tab(int i) throws Exception {
        ViewGroup tabs = activity.findViewById(R.id.cl_infoflow_tabContainer);
        tabs.getChildAt(i).performClick();
        // A second of looper time lets the page switch and any refresh started by the tap run
        // before the caller checks them.
        idle(1000);
        return tabs;
    }

    InfoFlowPageView page(InfoFlowConfig config) {
        return ((InfoFlowViewPager) activity.findViewById(R.id.cl_infoflow_viewPager)).getPageView(config);
    }

    RecyclerView list(InfoFlowConfig config) {
        return page(config).findViewById(R.id.recyclerView_infoFlow);
    }

    int items(InfoFlowConfig config) {
        return list(config).getAdapter().getItemCount();
    }

    /** The rows' data: InfoBeans, NativeAds, inserted views. */
    List<Object> rows(InfoFlowConfig config) {
        // Reads the adapter's items rather than the child views, so rows not laid out yet are
        // included too.
        InfoFlowAdapter adapter = (InfoFlowAdapter) list(config).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    List<String> stats() {
        return Wrappers.get(StatisticHelper.class).getRecords();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen (proxy class) or address the app started last. */
    String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // A ProxyActivity start carries the real screen's class in the activity_proxy_class_path
        // extra; other starts, such as a market link, are reported by their data.
        // getNextStartedActivity removes the intent it returns, so each call reports the next
        // start.
        return i.hasExtra("activity_proxy_class_path") ? i.getStringExtra("activity_proxy_class_path") : i.getDataString();
    }

    static void idle(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        CoreTestSupport.drain();
    }

    /** A finger drag over the view, then the background work it starts. */
    static void drag(View v, float dx, float dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Centres the gesture. For a 1000 px wide view and dx 800, x is 100, and the finger ends
        // at 900.
        float x = (v.getWidth() - dx) / 2, y = (v.getHeight() - dy) / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 30 ms apart, each covering a tenth of the offset, give a steady drag instead
        // of a jump.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        // The finger lifts 330 ms after going down, at the full offset.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Two seconds cover settling animations and any load the gesture started.
        idle(2000);
    }
}
