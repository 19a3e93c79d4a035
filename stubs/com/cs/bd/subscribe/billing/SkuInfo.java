// Stand-in for the store's billing service behind the subscription page (no store here).
package com.cs.bd.subscribe.billing;

public class SkuInfo {
    private final String sku;

    public SkuInfo(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
