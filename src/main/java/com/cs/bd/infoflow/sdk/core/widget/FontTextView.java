/*
 * TextView that sets a typeface loaded from app assets. The cl_fontStyle attribute picks regular
 * when it is 0 or absent and condensed for any other value, and applyBoldFont switches to a bold
 * form of the regular face. The typefaces are cached in static fields, so each asset is read only
 * once and every instance shares the same objects.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.R;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        int fontStyle = typedArray.getInt(R.styleable.FontTextView_cl_fontStyle, 0);
        typedArray.recycle();
        if (fontStyle == 0) {
            setTypeface(getRegularFont());
        } else {
            setTypeface(getCondensedFont());
        }
    }

    private static Typeface regularFont;
    private static Typeface condensedFont;
    private static Typeface boldRegularFont;

    public Typeface getRegularFont() {
        if (regularFont == null) {
            regularFont = Typeface.createFromAsset(getContext().getAssets(), "Segoe.ttf");
        }
        return regularFont;
    }

    public Typeface getCondensedFont() {
        if (condensedFont == null) {
            condensedFont = Typeface.createFromAsset(getContext().getAssets(), "Segoe Condensed.ttf");
        }
        return condensedFont;
    }

    public Typeface getBoldRegularFont() {
        if (boldRegularFont == null) {
            // Derived from the cached regular face rather than from its own asset file, so this
            // call also loads the regular face if it is not yet cached.
            boldRegularFont = Typeface.create(getRegularFont(), Typeface.BOLD);
        }
        return boldRegularFont;
    }

    public final void applyBoldFont() {
        setTypeface(getBoldRegularFont());
    }
}
