/*
 * Starts the store's purchase screen for a named item, then turns its activity result into either
 * a recorded purchase or a PayException. The calling activity must pass its onActivityResult
 * arguments to payResultHandler, which ignores results under any other request code.
 */
package com.zaltanex.gamesdk;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PurchaseActivity;
import com.zaltanex.gamesdk.pay.core.PayException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game SDK's payments: a purchase runs in the store's purchase screen, whose result comes back
 * with request code 4369.
 */
public class GameSdkApi {

    public static final int PAY_REQUEST_CODE = 4369;

    /** Items bought, in order. */
    public static final List<String> PURCHASES = Collections.synchronizedList(new ArrayList<String>());

    public static void pay(Activity activity, String itemName) {
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra(PurchaseActivity.EXTRA_ITEM, itemName);
        activity.startActivityForResult(intent, PAY_REQUEST_CODE);
    }

    public static void payResultHandler(int requestCode, int resultCode, Intent data) throws PayException {
        if (requestCode != PAY_REQUEST_CODE) {
            return;
        }
        if (data == null || resultCode != Activity.RESULT_OK) {
            throw new PayException("not purchased");
        }
        // Records the item name the purchase screen returned, not the one requested. Code that
        // iterates PURCHASES must synchronize on the list, as Collections.synchronizedList
        // requires.
        PURCHASES.add(data.getStringExtra(PurchaseActivity.EXTRA_ITEM));
    }
}
