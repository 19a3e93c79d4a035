// Stand-in for the store's billing service behind the subscription page (no store here).
package com.cs.bd.subscribe.billing;

import com.cs.bd.subscribe.StatusCode;

import java.util.List;

public class PurchasesResult {
    public final StatusCode statusCode;
    /** null when the request failed. */
    public final List<PurchaseInfo> purchases;

    public PurchasesResult(StatusCode statusCode, List<PurchaseInfo> purchases) {
        this.statusCode = statusCode;
        this.purchases = purchases;
    }
}
