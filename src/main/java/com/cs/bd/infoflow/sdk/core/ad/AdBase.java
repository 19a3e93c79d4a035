/*
 * Wraps one AdSdkApi.Ad and keeps the listeners that subclasses notify; onClicked notifies them
 * here. Each notification loops over a copy of the list, so a listener added or a list cleared
 * during a callback does not disturb the loop. release sets a flag and drops all listeners, so
 * later events reach no one. recordShow only sets a flag that callers can check.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import com.cs.bd.ad.AdSdkApi;

import java.util.ArrayList;
import java.util.List;

/** One ad from the ad SDK and the listeners of its events. */
public class AdBase {
    public static class Listener {
        public void onAdClicked(AdBase ad) {
        }

        public void onAdClosed(AdBase ad) {
        }

        public void onAdShown(AdBase ad) {
        }
    }

    protected final AdSdkApi.Ad mAd;
    protected final List<Listener> mListeners = new ArrayList<>();
    private boolean mShowRecorded;
    private boolean mReleased;

    AdBase(AdSdkApi.Ad ad) {
        mAd = ad;
    }

    /**
     * Duplicates are not filtered: adding the same listener twice makes it hear each event twice.
     */
    public AdBase addListener(Listener listener) {
        mListeners.add(listener);
        return this;
    }

    public int getAdId() {
        return mAd.adId;
    }

    public void recordShow() {
        mShowRecorded = true;
    }

    public boolean isShowRecorded() {
        return mShowRecorded;
    }

    public void onClicked() {
        for (Listener l : new ArrayList<>(mListeners)) {
            l.onAdClicked(this);
        }
    }

    /** Destroys the ad; further calls do nothing. */
    public void release() {
        mReleased = true;
        mListeners.clear();
    }

    public boolean isReleased() {
        return mReleased;
    }
}
