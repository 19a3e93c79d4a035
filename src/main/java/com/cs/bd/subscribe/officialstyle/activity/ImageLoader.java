/*
 * loadBanner reads the view's width on the calling thread. A new thread for each call then
 * downloads, decodes and scales the image, and posts the background change back through the view's
 * own queue.
 */
package com.cs.bd.subscribe.officialstyle.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the page's banner: downloads the image off the main thread, scales it to the view's width
 * and sets it as the view's background. A failed load leaves the view as it was.
 */
class ImageLoader {
    private final Context context;

    ImageLoader(Context context) {
        this.context = context;
    }

    void loadBanner(final View bannerView, final String url) {
        // The width is read before the thread starts, so the view must already be measured. A
        // width of 0 skips scaling and shows the image at its decoded size.
        final int width = bannerView.getMeasuredWidth();
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    Bitmap bitmap;
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap == null) {
                        return;
                    }
                    if (width > 0 && bitmap.getWidth() != width) {
                        // The height keeps the aspect ratio through integer division: a 400x200
                        // image in a 1080-wide view becomes 1080x540.
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
                    }
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    // post runs the change on the view's UI thread, because views may only be
                    // touched there, not from this worker.
                    bannerView.post(new Runnable() {
                        @Override public void run() {
                            bannerView.setBackground(drawable);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
}
