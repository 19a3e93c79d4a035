/*
 * Label part that always returns a new TextView reading "AD", whatever the ad is. Any group that
 * contains it is therefore never empty.
 */
package com.cs.bd.infoflow.sdk.core.ad.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.ad.NativeAd;

/** The ad label under the headline. */
public final class AdCellCard implements AdCellType {
    public static final AdCellCard INSTANCE = new AdCellCard();

    @Override
    public View build(Context context, NativeAd ad) {
        TextView v = new TextView(context);
        v.setText("AD");
        return v;
    }
}
