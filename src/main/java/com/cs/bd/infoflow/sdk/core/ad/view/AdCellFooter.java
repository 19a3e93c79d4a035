/*
 * Button part with fixed text. It is made non-clickable so taps fall through to the row view,
 * whose click listener NativeAd.prepareView sets.
 */
package com.cs.bd.infoflow.sdk.core.ad.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.cs.bd.infoflow.sdk.core.ad.NativeAd;

/** The call-to-action button. */
public final class AdCellFooter implements AdCellType {
    public static final AdCellFooter INSTANCE = new AdCellFooter();

    @Override
    public View build(Context context, NativeAd ad) {
        Button v = new Button(context);
        v.setText("Open");
        v.setClickable(false);
        return v;
    }
}
