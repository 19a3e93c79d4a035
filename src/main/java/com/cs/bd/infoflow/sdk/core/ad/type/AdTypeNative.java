/*
 * Delegates to the shared AdFormat.LAYOUT group whenever the ad reports TYPE_NATIVE, which
 * NativeAd always does. The group itself returns null only if none of its parts produce a view.
 */
package com.cs.bd.infoflow.sdk.core.ad.type;

import android.content.Context;
import android.view.View;

import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellType;
import com.cs.bd.infoflow.sdk.core.ad.AdFormat;

/** A native ad in the default layout. */
public final class AdTypeNative implements AdCellType {
    public static final AdTypeNative INSTANCE = new AdTypeNative();

    @Override
    public View build(Context context, NativeAd ad) {
        return ad.getAdType() == NativeAd.TYPE_NATIVE ? AdFormat.LAYOUT.build(context, ad) : null;
    }
}
