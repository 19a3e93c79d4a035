// Stand-in for the maker's commerce image manager: decodes a URL or file off the main thread.
package com.cs.bd.commerce.util.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageManager {
    private static AsyncImageManager sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized AsyncImageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncImageManager();
        }
        return sInstance;
    }

    public void loadImage(String group, final String url, final AsyncImageLoader.ImageScaleConfig config,
                          Object operator, final AsyncImageLoader.SimpleImageLoadResultCallBack callBack) {
        if (url == null || callBack == null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try (InputStream in = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url)) {
                    bmp = BitmapFactory.decodeStream(in);
                    if (bmp != null && config != null && config.mWidth > 0 && config.mHeight > 0) {
                        bmp = Bitmap.createScaledBitmap(bmp, config.mWidth, config.mHeight, true);
                    }
                } catch (Exception e) {
                    bmp = null;
                }
                final Bitmap result = bmp;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callBack.imageLoadSuccess(url, result, null);
                        } else {
                            callBack.imageLoadFail(url, null);
                        }
                    }
                });
            }
        });
    }
}
