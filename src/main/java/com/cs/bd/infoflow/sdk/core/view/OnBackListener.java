/*
 * A callback run when a back action happens, with no return value.
 */
package com.cs.bd.infoflow.sdk.core.view;

public interface OnBackListener {

    void onBack();
}
