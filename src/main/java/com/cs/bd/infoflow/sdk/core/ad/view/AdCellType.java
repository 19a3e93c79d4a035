/*
 * Shared contract for whole-ad types and group parts: build a fresh view on each call, or return
 * null, which callers treat as "skip".
 */
package com.cs.bd.infoflow.sdk.core.ad.view;

import android.content.Context;
import android.view.View;

import com.cs.bd.infoflow.sdk.core.ad.NativeAd;

/** One way of showing a native ad (or a part of it); null when it does not fit the ad. */
public interface AdCellType {
    View build(Context context, NativeAd ad);
}
