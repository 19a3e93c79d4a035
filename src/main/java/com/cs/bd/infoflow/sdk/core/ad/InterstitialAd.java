/*
 * Adds a showing flag to AdBase. show notifies onAdShown on every call, even when the ad is
 * already showing. close notifies onAdClosed only while showing, so repeated close calls report
 * only once.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import com.cs.bd.ad.AdSdkApi;

import java.util.ArrayList;

/** A full-screen ad: show and close are state changes told to the listeners. */
public class InterstitialAd extends AdBase {
    private boolean mShowing;

    InterstitialAd(AdSdkApi.Ad ad) {
        super(ad);
    }

    public void show() {
        mShowing = true;
        for (Listener l : new ArrayList<>(mListeners)) {
            l.onAdShown(this);
        }
    }

    public void close() {
        if (mShowing) {
            mShowing = false;
            for (Listener l : new ArrayList<>(mListeners)) {
                l.onAdClosed(this);
            }
        }
    }

    public boolean isShowing() {
        return mShowing;
    }
}
