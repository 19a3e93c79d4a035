// Stand-in for the store's billing service behind the subscription page (no store here).
package com.cs.bd.subscribe.billing;

public class PurchaseInfo {
    private final String sku;
    private final String orderId;
    private final boolean acknowledged;

    public PurchaseInfo(String sku, String orderId, boolean acknowledged) {
        this.sku = sku;
        this.orderId = orderId;
        this.acknowledged = acknowledged;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
