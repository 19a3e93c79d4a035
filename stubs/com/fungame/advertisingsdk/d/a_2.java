// Stand-in for the fungame ad SDK (com.fungame.advertisingsdk): the ad module of one position; an ad "loads" and "shows" as a state change with its callbacks, never a real ad.
package com.fungame.advertisingsdk.d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a_2 {
    /** The module last built. */
    public static Object a;
    /** An ad of this SDK is on screen. */
    public static boolean b;
    /** Every ad shown, in order ("interstitial:place", "banner:position"). */
    public static final List<String> SHOWN = Collections.synchronizedList(new ArrayList<String>());

    public final Handler c = new Handler(Looper.getMainLooper());
    public Banner d = new Banner();
    public Interstitial f = new Interstitial();
    public Activity g;
    public int h;
    public com.fungame.advertisingsdk.a.a_2.a_3 i;

    public a_2(Activity activity, int position) {
        g = activity;
        h = position;
        a = this;
        com.fungame.advertisingsdk.adsdk.a_2 sdk = com.fungame.advertisingsdk.adsdk.a_2.a();
        sdk.b.a.put(position, new com.fungame.advertisingsdk.adsdk.b_2());
        sdk.c.taken.add(position);
        f.load();
    }

    public class Banner {
        public boolean visible;

        public void show() {
            visible = true;
            SHOWN.add("banner:" + h);
        }

        public void hide() {
            visible = false;
        }

        public void destroy() {
            visible = false;
        }
    }

    public class Interstitial {
        public boolean loaded, paused;

        public void load() {
            loaded = true;
        }

        public boolean isReady() {
            return loaded;
        }

        /** Shows the loaded ad for a place; it closes on the next turn of the main loop, then onClosed runs and the next ad loads. */
        public boolean show(String place, final Runnable onClosed) {
            if (!loaded) {
                return false;
            }
            loaded = false;
            b = true;
            i = new com.fungame.advertisingsdk.a.a_2.a_3(place);
            SHOWN.add("interstitial:" + place);
            c.post(new Runnable() {
                @Override
                public void run() {
                    b = false;
                    i = null;
                    load();
                    if (onClosed != null) {
                        onClosed.run();
                    }
                }
            });
            return true;
        }

        public void pause(Activity activity) {
            paused = true;
        }

        public void resume(Activity activity) {
            paused = false;
        }

        public void destroy(Activity activity) {
            loaded = false;
        }
    }
}
