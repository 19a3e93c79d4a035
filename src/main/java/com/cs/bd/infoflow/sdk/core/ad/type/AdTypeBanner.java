/*
 * Cell type that always returns null. When it is listed in prepareView it never matches, and the
 * next type in the list is tried.
 */
package com.cs.bd.infoflow.sdk.core.ad.type;

import android.content.Context;
import android.view.View;

import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellType;

/** A banner ad shown as is; the stand-in ads are native, never banners. */
public final class AdTypeBanner implements AdCellType {
    public static final AdTypeBanner INSTANCE = new AdTypeBanner();

    @Override
    public View build(Context context, NativeAd ad) {
        return null;
    }
}
