/*
 * Headline part. It returns a TextView holding the ad title, or null when the title is null so
 * that a group leaves it out. An empty title still yields a view.
 */
package com.cs.bd.infoflow.sdk.core.ad.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.ad.NativeAd;

/** The ad headline. */
public final class AdCellBanner implements AdCellType {
    public static final AdCellBanner INSTANCE = new AdCellBanner();

    @Override
    public View build(Context context, NativeAd ad) {
        TextView v = new TextView(context);
        v.setText(ad.getTitle());
        return ad.getTitle() == null ? null : v;
    }
}
