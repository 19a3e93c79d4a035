/*
 * A single callback that receives the Activity passed to onExit.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

import android.app.Activity;

public interface InfoFlowExistListener {
    void onExit(Activity activity);
}
