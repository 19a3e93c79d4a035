/*
 * Builds each part into a new vertical LinearLayout in the given order, skipping parts that return
 * null.
 */
package com.cs.bd.infoflow.sdk.core.ad.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.cs.bd.infoflow.sdk.core.ad.NativeAd;

/** A vertical row of the parts that fit the ad; null when none fits. */
public class AdCellGroup implements AdCellType {
    private final AdCellType[] mParts;

    public AdCellGroup(AdCellType... parts) {
        mParts = parts;
    }

    @Override
    public View build(Context context, NativeAd ad) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (AdCellType part : mParts) {
            View v = part.build(context, ad);
            if (v != null) {
                layout.addView(v);
            }
        }
        // Returns null only when every part returned null, so prepareView can move on. With
        // LAYOUT, the label part always adds a child, so this never returns null.
        return layout.getChildCount() > 0 ? layout : null;
    }
}
