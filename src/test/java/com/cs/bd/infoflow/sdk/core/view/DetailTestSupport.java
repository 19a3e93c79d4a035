/*
 * Prepares the detail-screen tests. setUp starts StubServer with the detail routes, clears the
 * core and screen singletons, runs autoInit through the host hook and drains its background work.
 * The other helpers read a related item as the server serves it, build the activity the last
 * startActivity asked for, and set the shadow network state. They also feed an AB answer straight
 * into ConfigHelper, filter recorded statistics and idle the main looper.
 */
package com.cs.bd.infoflow.sdk.core.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cs.bd.infoflow.sdk.CoreTestSupport;
import com.cs.bd.infoflow.sdk.InfoFlowSdk;
import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.ad.AdLoader;
import com.cs.bd.infoflow.sdk.core.ad.AdManager;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.view.base.ProxyActivity;
import com.cs.bd.infoflow.sdk.core.view.bring.BannerRecordManager;
import com.cs.bd.infoflow.sdk.core.view.news.NewsManager;
import com.cs.bd.infoflow.sdk.core.view.play.VideoPlayerManager;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.impl.EnvHelper;
import com.cs.bd.infoflow.sdk.impl.StatisticHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import stubserver.DetailRoutes;
import stubserver.StubServer;

/** Set-up of the detail screens' tests: the SDK through the app's host hook, the stand-in server, the screens' singletons. */
public final class DetailTestSupport {

    public static Application setUp() throws Exception {
        StubServer.start();
        DetailRoutes.install();
        // Core singletons are cleared first, then the screen-level classes below in the same way:
        // static, non-final reference fields set to null.
        CoreTestSupport.reset();
        for (Class<?> c : new Class<?>[]{InfoFlowSdk.class, AdLoader.class, AdManager.class, BannerRecordManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        ((List<?>) ReflectionHelpers.getField(NewsManager.getInstance(), "activities")).clear();
        // NewsManager and VideoPlayerManager are not nulled above. Instead, NewsManager's
        // activities list is emptied and the player is released, so no state from an earlier test
        // carries over.
        VideoPlayerManager.getInstance().release();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(InfoFlowCore.autoInit(app));
        // the SDK's own player page, not the host's hidden address
        ((EnvHelper) Wrappers.get(IEnvHelper.class)).getParams().csPackage = true;
        // Drained after csPackage is set, so the queued init work runs with it.
        CoreTestSupport.drain();
        return app;
    }

    /** Item n of the related page of item id, as the stand-in server answers it. */
    public static InfoBean served(String id, int n) throws Exception {
        try (InputStream in = new URL(StubServer.BASE + "/feed/related/" + id + "/0.json").openStream()) {
            // The \A delimiter makes next() return the whole body as one token. An index n past
            // the end of the array throws JSONException.
            return InfoBean.from(new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject(n));
        }
    }

    /** Builds the screen the last startActivity asked for, and lets its loads finish. */
    public static ActivityController<ProxyActivity> launch() throws Exception {
        // Takes the start from the shadow application's queue, so each call uses up one started
        // activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() creates, starts and resumes the screen; drain then lets its loads and their
        // main-thread results finish.
        ActivityController<ProxyActivity> c = Robolectric.buildActivity(ProxyActivity.class, intent).setup();
        CoreTestSupport.drain();
        return c;
    }

    public static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // connected sets both the detailed state and isConnected. The network is always marked
        // available, with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
    }

    public static void ab(String json) throws Exception {
        // Applies the AB answer directly, without a request to the server.
        ConfigHelper.getInstance(RuntimeEnvironment.getApplication()).updateAbConfig(new JSONObject(json));
    }

    /** The statistics records whose text starts with the prefix. */
    public static List<String> records(String prefix) {
        // Keeps the recorded order and returns a new list.
        return Wrappers.get(StatisticHelper.class).getRecords().stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
