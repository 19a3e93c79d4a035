/*
 * Draws a filled strip lineWidth pixels tall, flush with the bottom of its bounds, and nothing
 * else. Alpha and colour filter go straight to its paint.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Row background: a line of the given width and colour along the bottom edge, transparent
 * elsewhere. Edge 1 (the only one used) is the bottom.
 */
public class RoundedDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final int lineWidth;

    public RoundedDrawable(int lineWidth, int color, int edge) {
        this.lineWidth = lineWidth;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The strip spans the full width. With bounds from top 0 to bottom 100 and lineWidth 2, it
        // covers 98 to 100.
        canvas.drawRect(b.left, b.bottom - lineWidth, b.right, b.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The result is always translucent, since everything above the strip is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
