// Stand-in for the store's billing service behind the subscription page (no store here).
package com.cs.bd.subscribe.billing;

import com.cs.bd.subscribe.StatusCode;

import java.util.List;

public class BillingCallbacks {

    public interface BillingUpdatesListener {
        void onSetupFinished();

        /** The answer to launchPurchase. */
        void onPurchasesUpdated(PurchasesResult result);

        /** The purchases owned, after set-up. */
        void onPurchasesQueried(PurchasesResult result);
    }

    public interface SkuDetailsResponseListener {
        /** skuDetails is never null. */
        void onSkuDetailsResponse(StatusCode result, List<SkuInfo> skuDetails);
    }

    public interface PurchasesQueryListener {
        void onPurchasesQueried(PurchasesResult result);
    }
}
