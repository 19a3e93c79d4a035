// Stand-in for the maker's ad SDK entry point (com.cs.bd.ad.AdSdkApi): keeps the test-server flag; an ad "loads" as a callback with a plain record, never a real ad.
package com.cs.bd.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdSdkApi {
    private static boolean sTestServer;

    /** A loaded ad: its id and the texts a view can show. */
    public static class Ad {
        public final int adId;
        public final String title;

        Ad(int adId, String title) {
            this.adId = adId;
            this.title = title;
        }
    }

    public interface AdListener {
        void onAdLoaded(Ad ad);
    }

    public static void setTestServer(boolean testServer) {
        sTestServer = testServer;
    }

    public static boolean isTestServer() {
        return sTestServer;
    }

    /** Answers on the main thread with one ad for the id. */
    public static void loadAd(Context context, final int adId, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(new Ad(adId, "Ad " + adId));
            }
        });
    }
}
