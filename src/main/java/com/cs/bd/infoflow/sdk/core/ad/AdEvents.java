/*
 * Groups the callback through which AdLoader offers native ads and forwards their clicks.
 */
package com.cs.bd.infoflow.sdk.core.ad;

public final class AdEvents {
    public interface AdListener {
        /** @return true when the listener took the ad */
        boolean onAdLoaded(NativeAd ad);

        void onAdClicked(NativeAd ad);
    }
}
