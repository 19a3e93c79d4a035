/*
 * Tracks which feed page is on screen in one process-wide instance: onPageShown records the page,
 * and onPageHidden clears it only when the hidden page is still the recorded one.
 */
package com.cs.bd.infoflow.sdk.core.helper;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.InfoFlowConfig;

/**
 * Which feed page is on screen now (null when none).
 */
public class ActivePageHelper {

    private static ActivePageHelper sInstance;

    private InfoFlowConfig activePage;

    public static synchronized ActivePageHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ActivePageHelper();
        }
        return sInstance;
    }

    public void onPageShown(InfoFlowConfig page) {
        activePage = page;
    }

    public void onPageHidden(InfoFlowConfig page) {
        // The identity check keeps a late hide from clearing a newer page: showing A, showing B,
        // then hiding A leaves B recorded.
        if (activePage == page) {
            activePage = null;
        }
    }
}
