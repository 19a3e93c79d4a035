/*
 * Starts an AB config request for a bid and returns either its JSON text or an error code.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

import android.content.Context;

public interface IAbHelper {
    IAbHandler newHandler(Context context, String bid, IAbCallback callback);

    interface IAbHandler {
        void start();
    }

    interface IAbCallback {
        void onFinish(String bid, String jsonStr);

        void onException(String bid, int code);
    }
}
