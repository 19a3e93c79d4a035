// Stand-in for the store's billing service behind the subscription page (no store here).
// It answers "not purchased": no SKU is known and nothing is owned, and a purchase ends with
// USER_CANCELED. Only a test's own call (setTestSkus, setTestPurchaseResult) makes SKUs known or lets a
// purchase go through; a purchase made is then owned for every later query. Answers come posted to
// the main thread, as the store's do.
package com.cs.bd.subscribe.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cs.bd.subscribe.StatusCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager {
    private static final Map<String, List<String>> knownSkus = new HashMap<>();
    private static final List<PurchaseInfo> owned = new ArrayList<>();
    private static StatusCode purchaseResult = StatusCode.USER_CANCELED;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BillingCallbacks.BillingUpdatesListener listener;

    /** Set-up, then the purchases owned, are answered to the listener (may be null). */
    public BillingManager(Context context, String channel, final BillingCallbacks.BillingUpdatesListener listener) {
        this.listener = listener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override public void run() {
                    listener.onSetupFinished();
                    // posted after the SKU queries set-up started, so it answers after them
                    queryPurchases(new BillingCallbacks.PurchasesQueryListener() {
                        @Override public void onPurchasesQueried(PurchasesResult result) {
                            listener.onPurchasesQueried(result);
                        }
                    });
                }
            });
        }
    }

    /** The details of the SKUs of that type ("subs" or "inapp") the store knows. */
    public void querySkuDetails(String itemType, List<String> skus, final BillingCallbacks.SkuDetailsResponseListener l) {
        final List<SkuInfo> details = new ArrayList<>();
        List<String> known = knownSkus.get(itemType);
        for (String sku : skus) {
            if (known != null && known.contains(sku)) {
                details.add(new SkuInfo(sku));
            }
        }
        handler.post(new Runnable() {
            @Override public void run() {
                l.onSkuDetailsResponse(StatusCode.OK, details);
            }
        });
    }

    public void launchPurchase(String sku, String oldSku, String itemType) {
        final StatusCode status = purchaseResult;
        List<PurchaseInfo> bought = null;
        if (status == StatusCode.OK) {
            PurchaseInfo purchase = new PurchaseInfo(sku, "order-" + System.currentTimeMillis(), true);
            synchronized (owned) {
                owned.add(purchase);
            }
            bought = Arrays.asList(purchase);
        }
        final PurchasesResult result = new PurchasesResult(status, bought);
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onPurchasesUpdated(result);
            }
        });
    }

    public void queryPurchases(final BillingCallbacks.PurchasesQueryListener l) {
        final List<PurchaseInfo> purchases;
        synchronized (owned) {
            purchases = new ArrayList<>(owned);
        }
        handler.post(new Runnable() {
            @Override public void run() {
                l.onPurchasesQueried(new PurchasesResult(StatusCode.OK, purchases));
            }
        });
    }

    /** Test hook: the SKUs of a type the store knows. */
    public static void setTestSkus(String itemType, String... skus) {
        knownSkus.put(itemType, Arrays.asList(skus));
    }

    /** Test hook: how the next purchases end; OK makes them go through. */
    public static void setTestPurchaseResult(StatusCode status) {
        purchaseResult = status;
    }

    /** Test hook: back to "not purchased". */
    public static void resetTest() {
        knownSkus.clear();
        synchronized (owned) {
            owned.clear();
        }
        purchaseResult = StatusCode.USER_CANCELED;
    }
}
