/*
 * Media part whose build always returns null, so groups skip it and prepareView moves past it.
 */
package com.cs.bd.infoflow.sdk.core.ad.view;

import android.content.Context;
import android.view.View;

import com.cs.bd.infoflow.sdk.core.ad.NativeAd;

/** The media view; the stand-in ads carry none. */
public final class AdCellVideo implements AdCellType {
    public static final AdCellVideo INSTANCE = new AdCellVideo();

    @Override
    public View build(Context context, NativeAd ad) {
        return null;
    }
}
