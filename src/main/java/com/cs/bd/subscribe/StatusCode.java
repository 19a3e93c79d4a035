/*
 * Each constant carries a numeric code and a readable message. The page's own close result uses a
 * negative code, apart from the non-negative codes above it.
 */
package com.cs.bd.subscribe;

/**
 * Result of a billing request or of the subscription page. The values follow the store's
 * response codes; USER_CLOSED_SUBSCRIBE is the page's own.
 */
public enum StatusCode {
    OK(0, "OK"),
    USER_CANCELED(1, "Purchase canceled"),
    BILLING_UNAVAILABLE(3, "Billing is unavailable"),
    USER_CLOSED_SUBSCRIBE(-1, "Subscription page closed");

    public final int codeValue;
    public final String msg;

    StatusCode(int codeValue, String msg) {
        this.codeValue = codeValue;
        this.msg = msg;
    }
}
