/*
 * Builds and opens the subscribe library's screen and relays its outcome. config lays the stored
 * AB JSON over the app's default page JSON resource. open pushes that config, an entrance parsed
 * from the showcase string and a new SubscribePage callback into SubscribeActivity's static
 * setters, then starts it. A lifecycle callback, registered once per Application, keeps the live
 * SubscribeActivity in a static field so close can finish it. onResult marks the user VIP after a
 * purchase and answers Unity with a "104:" code.
 */
package com.ralvadex.logoguessing.quiz.subscribe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cs.bd.subscribe.StatusCode;
import com.cs.bd.subscribe.billing.BillingManager;
import com.cs.bd.subscribe.client.Product;
import com.cs.bd.subscribe.client.config.ProductConfig;
import com.cs.bd.subscribe.client.model.SubscribeConfig;
import com.cs.bd.subscribe.client.model.SubscribeResult;
import com.cs.bd.subscribe.officialstyle.activity.SubscribeActivity;
import com.cs.bd.subscribe.statistic.PurchaseRecorder;
import com.cs.bd.subscribe.statistic.SubscribeStatistics;
import com.ralvadex.logoguessing.quiz.R;
import com.ralvadex.logoguessing.quiz.ad.AdController;
import com.ralvadex.logoguessing.quiz.unityevent.UnityEventHandler;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The subscription page as the game opens it: its configuration (the app's default page with the
 * stored "subscribe" AB config over it), the page now open, and its result sent to Unity.
 */
public class SubscribePage implements SubscribeConfig.ResultCallback {
    /** Unity's answer when the page ends: "104:1" bought (the user is VIP), "104:0" not. */
    public static final String RESULT = "104:";
    /** Unity's answer to GetSubscribeDataBridge: "105:" and the page's configuration as JSON. */
    public static final String DATA = "105:";

    /**
     * The Application whose callbacks are registered, so track registers only once for it.
     */
    private static Application tracked;
    /**
     * Set on creation and cleared on destruction by track's callbacks.
     */
    private static SubscribeActivity page;

    /** The page's configuration: its content, "style" (the layout) and "cfg_id". */
    public static JSONObject config(Context context) {
        // Both sources fall back to an empty object when unparsable. A bad AB string leaves the
        // default page, and a bad default leaves only the AB keys.
        JSONObject config = json(context.getString(R.string.subscribe_page));
        JSONObject ab = json(PrefsManager.getInstance().getSubscribeAb());
        try {
            // Copied one level deep: an AB value replaces the whole default value under the same
            // key; nested objects are not merged.
            for (Iterator<String> keys = ab.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, ab.get(key));
            }
        } catch (JSONException ignored) {
        }
        return config;
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Sets up the page for a showcase ("id" or "id_subId", the entrance) and opens it. */
    public static void open(Activity activity, String showcase) {
        JSONObject config = config(activity);
        SubscribeConfig subscribe = new SubscribeConfig();
        subscribe.userAgreement = activity.getString(R.string.subscribe_agreement_url);
        subscribe.entrance = new SubscribeConfig.Entrance();
        // split with limit 2: "3_a_b" gives id 3 and subId "a_b", "3" gives id 3 and a null subId,
        // and a non-numeric id throws NumberFormatException.
        String[] entrance = showcase.split("_", 2);
        subscribe.entrance.id = Integer.parseInt(entrance[0]);
        subscribe.entrance.subId = entrance.length > 1 ? entrance[1] : null;
        // The callback keeps no state, so a fresh one per open behaves the same.
        subscribe.resultCallback = new SubscribePage();
        String channel = new Product(activity).channel;
        // These settings are static on SubscribeActivity and are set before the activity is
        // started; each open overwrites them.
        SubscribeActivity.setSubscribeConfig(subscribe);
        SubscribeActivity.setProductConfig(new ProductConfig(config));
        SubscribeActivity.setChannel(channel);
        SubscribeActivity.setBillingClient(new BillingManager(activity, channel, null));
        SubscribeActivity.setStatistics(new SubscribeStatistics());
        SubscribeActivity.setPurchaseRecorder(new PurchaseRecorder());
        // Runs before startActivity, so onActivityCreated sees the new page.
        track(activity.getApplication());
        // A missing cfg_id sends an empty string, and a missing style sends 0.
        activity.startActivity(new Intent(activity, SubscribeActivity.class)
                .putExtra("cfgType", config.optString("cfg_id"))
                .putExtra("showStyle", config.optInt("style")));
    }

    /** Closes the open page, which reports its result. */
    public static void close() {
        // Skipped when no page is alive or it is already finishing, so repeated closes do nothing.
        if (page != null && !page.isFinishing()) {
            page.finishAsUserClosed();
        }
    }

    @Override
    public void onResult(SubscribeResult result) {
        // Counts as bought only with status OK and a purchase. Any other outcome, including OK
        // without a purchase, sends "104:0" and leaves VIP as it was.
        boolean bought = result.statusCode == StatusCode.OK && result.purchase != null;
        if (bought) {
            AdController.getInstance().setVip(true);
        }
        UnityEventHandler.sendResponseToUnity(RESULT + (bought ? 1 : 0));
    }

    /** Keeps the page open now, so that the game can close it. */
    private static void track(Application app) {
        // The comparison keeps repeated opens from stacking duplicate callbacks on the same
        // Application.
        if (tracked == app) {
            return;
        }
        tracked = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                if (a instanceof SubscribeActivity) {
                    page = (SubscribeActivity) a;
                }
            }

            public void onActivityDestroyed(Activity a) {
                if (a == page) {
                    page = null;
                }
            }

            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        });
    }
}
