/*
 * Each method passes its fields in a fixed order to one helper. The helper puts the operation name
 * first, turns null fields into empty strings, and uploads the row under log id 103 through
 * StatisticsManager.
 */
package com.cs.bd.subscribe.statistic;

import android.content.Context;

import com.cs.statistic.StatisticsManager;

/**
 * The subscription page's statistics: each call uploads one "103" record, its operation first.
 */
public class SubscribeStatistics {

    /** The page was shown: "1", entrance, style, cfgType, SKU record. */
    public void uploadShow(Context context, String tab, String entrance, String style, String cfgType, String skus) {
        upload(context, "subscribe_show", tab, entrance, style, cfgType, skus);
    }

    /** The page was closed from a position (the config's, "5" back, "6" home). */
    public void uploadClose(Context context, String position, String entrance, String style, String cfgType, String skus) {
        upload(context, "subscribe_close", position, entrance, style, cfgType, skus);
    }

    /**
     * priceId and typedSku are uploaded exactly as given, in that order after the entrance, style
     * and cfgType fields are placed.
     */
    public void uploadPurchaseClick(Context context, String priceId, String entrance, String style, String cfgType, String typedSku) {
        upload(context, "subscribe_click", priceId, entrance, style, cfgType, typedSku);
    }

    /** result "1" bought, "2" failed. */
    public void uploadPurchaseResult(Context context, String result, String sku, String purchaseType, String code,
                                     String entrance, String style, String orderId, String cfgType) {
        upload(context, "subscribe_result", result, sku, purchaseType, code, entrance, style, orderId, cfgType);
    }

    /** owned "1" queried, "2" not owned; ack "1" acknowledged, "2" not; type "1" subs, "2" in-app. */
    public void uploadPurchasedState(Context context, String owned, String ack, String sku, String orderId, String type) {
        upload(context, "subscribe_state", owned, ack, sku, orderId, type);
    }

    private static void upload(Context context, String operation, String... fields) {
        // The record is one slot longer than fields, to hold the operation: uploadClose's five
        // fields become a six-entry record starting with "subscribe_close".
        String[] record = new String[fields.length + 1];
        record[0] = operation;
        for (int i = 0; i < fields.length; i++) {
            // Nulls become "", so every record of one operation has the same number of columns.
            record[i + 1] = fields[i] == null ? "" : fields[i];
        }
        StatisticsManager.getInstance(context).upload(103, record);
    }
}
