/*
 * Image view that clips everything it draws to a rounded rectangle whose corner radius is given in
 * dp and stored in pixels. draw renders the normal image into an offscreen bitmap and paints an
 * opaque rounded rectangle into a second bitmap. It then composites the first over the second with
 * SRC_IN, so only pixels inside the rounded shape remain.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundCornerImageView extends ImageView {

    /**
     * Corner radius in pixels, set to 5 dp by each constructor.
     */
    protected float radius;
    private final float density;

    public RoundCornerImageView(Context context) {
        super(context);
        density = getContext().getResources().getDisplayMetrics().density;
        setRoundness(5);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getContext().getResources().getDisplayMetrics().density;
        setRoundness(5);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getContext().getResources().getDisplayMetrics().density;
        setRoundness(5);
    }

    @Override
    public void draw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A view with zero width or height draws nothing; otherwise two full-size bitmaps are
        // allocated on each draw.
        if (w > 0 && h > 0) {
            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Bitmap ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas outputCanvas = new Canvas(output);
            Canvas retCanvas = new Canvas(ret);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xff000000);

            super.draw(retCanvas);

            outputCanvas.drawARGB(0, 0, 0, 0);
            outputCanvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
            // SRC_IN keeps the image's pixels only where the black rounded rectangle was drawn and
            // leaves the corners transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            outputCanvas.drawBitmap(ret, 0, 0, paint);
            canvas.drawBitmap(output, 0, 0, new Paint());
        }
    }

    public float getRoundness() {
        return radius / density;
    }

    /**
     * Takes dp: at density 2, setRoundness(5) gives a 10 px radius, and getRoundness returns 5
     * again.
     */
    public void setRoundness(final float roundness) {
        radius = density * roundness;
    }
}
