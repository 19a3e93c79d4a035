/*
 * Image part that always returns null, so a group containing it adds nothing for it.
 */
package com.cs.bd.infoflow.sdk.core.ad.view;

import android.content.Context;
import android.view.View;

import com.cs.bd.infoflow.sdk.core.ad.NativeAd;

/** The main image; the stand-in ads carry none. */
public final class AdCellImage implements AdCellType {
    public static final AdCellImage INSTANCE = new AdCellImage();

    @Override
    public View build(Context context, NativeAd ad) {
        return null;
    }
}
