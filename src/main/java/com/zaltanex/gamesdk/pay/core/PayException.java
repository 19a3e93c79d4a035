/*
 * Checked exception that payResultHandler throws when the purchase screen returns no success.
 */
package com.zaltanex.gamesdk.pay.core;

/**
 * A payment that did not complete.
 */
public class PayException extends Exception {
    public PayException(String message) {
        super(message);
    }
}
