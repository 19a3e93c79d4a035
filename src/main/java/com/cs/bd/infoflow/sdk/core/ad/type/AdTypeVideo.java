/*
 * Cell type whose build always returns null. Listed in prepareView, it is skipped and the
 * following type decides.
 */
package com.cs.bd.infoflow.sdk.core.ad.type;

import android.content.Context;
import android.view.View;

import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellType;

/** A video ad shown as is; the stand-in ads are native, never video. */
public final class AdTypeVideo implements AdCellType {
    public static final AdTypeVideo INSTANCE = new AdTypeVideo();

    @Override
    public View build(Context context, NativeAd ad) {
        return null;
    }
}
