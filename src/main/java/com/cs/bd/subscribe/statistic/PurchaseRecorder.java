/*
 * Writes to one private preferences file. Each call overwrites the previous start or success
 * entry, so only the latest of each is kept. Times are wall-clock milliseconds, and apply() writes
 * them in the background.
 */
package com.cs.bd.subscribe.statistic;

import android.content.Context;

/**
 * Keeps the purchase milestones: the last purchase started and the last one that succeeded.
 */
public class PurchaseRecorder {
    /**
     * Both methods write to this same file, so the start and success keys sit side by side.
     */
    static final String PREFS = "subscribe_purchase";

    public void recordPurchaseStart(Context context, String sku, String purchaseType) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("start_sku", sku)
                .putString("start_type", purchaseType)
                .putLong("start_time", System.currentTimeMillis())
                .apply();
    }

    public void recordPurchaseSuccess(Context context, String sku, String orderId, String purchaseType) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("success_sku", sku)
                .putString("success_order", orderId)
                .putString("success_type", purchaseType)
                .putLong("success_time", System.currentTimeMillis())
                .apply();
    }
}
