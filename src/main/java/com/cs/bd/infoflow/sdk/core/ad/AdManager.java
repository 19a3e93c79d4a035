/*
 * Process-wide singleton that keeps one preloaded InterstitialAd. The lifecycle hooks onResume,
 * onInfoFlowCreate and onInfoFlowResume all call preload. preload calls loadAd only when
 * ConfigHelper's AB and interstitial flags allow it and the configured interval since the last
 * load time has passed. showAd gives the ready ad away once and clears it, so isAdReady turns
 * false and a later preload can load again.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.util.Function;

/** The interstitial shown when a detail page is left: one ad loaded ahead and handed out once. */
public class AdManager {
    private static AdManager sInstance;
    private final Context mContext;
    private InterstitialAd mAd;
    private boolean mLoading;

    private AdManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AdManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdManager(context);
        }
        return sInstance;
    }

    public int getAdId() {
        return AdFormat.getPushAdId();
    }

    public void loadAd() {
        // At most one ad is held or requested at a time.
        if (mAd != null || mLoading) {
            return;
        }
        mLoading = true;
        AdSdkApi.loadAd(mContext, getAdId(), new AdSdkApi.AdListener() {
            @Override
            public void onAdLoaded(AdSdkApi.Ad ad) {
                mLoading = false;
                mAd = new InterstitialAd(ad);
            }
        });
    }

    public boolean isAdReady() {
        return mAd != null;
    }

    /** Hands the ready ad to the callback at once (and forgets it); does nothing when none is ready. */
    @SuppressWarnings("unchecked")
    public void showAd(Function callback) {
        InterstitialAd ad = mAd;
        if (ad != null) {
            // The ad is cleared before the callback runs, so a loadAd started from inside the
            // callback is not blocked by the old ad.
            mAd = null;
            callback.call(ad);
        }
    }

    /** Loads ahead when the AB config allows the interstitial and its interval has passed. */
    private void preload() {
        ConfigHelper config = ConfigHelper.getInstance(mContext);
        if (config.isAbAllowed() && config.isInterstitialEnabled()
                && System.currentTimeMillis() - config.getLastLoadTime() >= config.getIntervalMinutes() * 60_000L) {
            loadAd();
        }
    }

    public void onResume() {
        preload();
    }

    public void onInfoFlowCreate() {
        preload();
    }

    public void onInfoFlowResume() {
        preload();
    }
}
