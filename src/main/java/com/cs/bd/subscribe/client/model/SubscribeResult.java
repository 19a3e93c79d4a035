/*
 * Carries a fixed status and a purchase field that stays null until something sets it after
 * construction.
 */
package com.cs.bd.subscribe.client.model;

import com.cs.bd.subscribe.StatusCode;
import com.cs.bd.subscribe.billing.PurchaseInfo;

/**
 * The subscription page's result: the status, and the purchase when one was made.
 */
public class SubscribeResult {
    public final StatusCode statusCode;
    public PurchaseInfo purchase;

    public SubscribeResult(StatusCode statusCode) {
        this.statusCode = statusCode;
    }
}
