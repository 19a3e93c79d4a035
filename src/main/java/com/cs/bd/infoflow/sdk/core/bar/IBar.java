/*
 * Implemented by BarManager and RingBar; BarType.getImpl picks one of them.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.content.Context;

/**
 * A floating entry style whose settings screen can be opened.
 */
public interface IBar {

    void openSetting(Context context, int openFrom);
}
