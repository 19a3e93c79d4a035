/*
 * Process-wide singleton that holds at most one unclaimed native ad. consume hands the cached ad
 * to the caller, or starts loadNext when nothing is cached. When a load finishes, the ad goes to
 * the registered listeners in registration order and stops at the first whose onAdLoaded returns
 * true; otherwise it is cached. The listener that takes an ad gets a click forwarder attached to
 * it. release drops the singleton and releases the cached ad, so the next getInstance starts
 * fresh.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The native ads of the feed and detail lists: one ad waits at a time; it is offered to the asking
 * listener, or, when it arrives, to the registered listeners in order, until one takes it.
 */
public class AdLoader {
    private static AdLoader sInstance;
    private final Context mContext;
    private final List<AdEvents.AdListener> mListeners = new ArrayList<>();
    private NativeAd mCached;
    private boolean mLoading;

    private AdLoader(Context context) {
        // Keeps the application context so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized AdLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdLoader(context);
        }
        return sInstance;
    }

    /** Drops the loader and its waiting ad. */
    public static synchronized void release() {
        if (sInstance != null) {
            if (sInstance.mCached != null) {
                sInstance.mCached.release();
            }
            sInstance = null;
        }
    }

    public AdLoader register(AdEvents.AdListener listener) {
        // Duplicates are ignored, so each loaded ad is offered to a listener at most once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        return this;
    }

    public void unregister(AdEvents.AdListener listener) {
        mListeners.remove(listener);
    }

    /** Offers the waiting ad to the listener; with none waiting or loading, starts a load. */
    public void consume(AdEvents.AdListener listener) {
        if (mCached != null) {
            // If the caller declines, the ad stays cached for the next consumer, and no new load
            // starts while it waits.
            if (offer(mCached, listener)) {
                mCached = null;
            }
        } else {
            loadNext();
        }
    }

    /** Loads the next ad unless one waits or loads, or ads are off. */
    public void loadNext() {
        // Stops when ads are disabled in the config. mLoading blocks a second request while one is
        // still outstanding.
        if (mCached != null || mLoading || !ConfigHelper.getInstance(mContext).isAdEnabled()) {
            return;
        }
        mLoading = true;
        AdSdkApi.loadAd(mContext, AdFormat.getInnerAdId(), new AdSdkApi.AdListener() {
            @Override
            public void onAdLoaded(AdSdkApi.Ad ad) {
                mLoading = false;
                NativeAd nativeAd = new NativeAd(mContext, ad);
                // The loop runs over a copy, so a listener may unregister inside onAdLoaded
                // without breaking it.
                for (AdEvents.AdListener l : new ArrayList<>(mListeners)) {
                    if (offer(nativeAd, l)) {
                        return;
                    }
                }
                // No listener took the ad, so it waits for the next consume call and meanwhile
                // blocks further loads.
                mCached = nativeAd;
            }
        });
    }

    private boolean offer(NativeAd ad, final AdEvents.AdListener listener) {
        if (!listener.onAdLoaded(ad)) {
            return false;
        }
        // The forwarder is attached only after the listener has accepted the ad, so declined
        // offers leave the ad's listener list unchanged.
        ad.addListener(new AdBase.Listener() {
            @Override
            public void onAdClicked(AdBase a) {
                listener.onAdClicked((NativeAd) a);
            }
        });
        return true;
    }
}
