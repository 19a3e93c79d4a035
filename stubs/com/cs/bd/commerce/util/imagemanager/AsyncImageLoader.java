// Stand-in for the maker's commerce image loader types: the scale config and the result callback.
package com.cs.bd.commerce.util.imagemanager;

import android.graphics.Bitmap;

public class AsyncImageLoader {

    public static class ImageScaleConfig {
        public final int mWidth;
        public final int mHeight;
        public final boolean mKeepRatio;

        public ImageScaleConfig(int width, int height, boolean keepRatio) {
            mWidth = width;
            mHeight = height;
            mKeepRatio = keepRatio;
        }
    }

    public static class SimpleImageLoadResultCallBack {
        public void imageLoadSuccess(String url, Bitmap bitmap, String extra) {
        }

        public void imageLoadFail(String url, String extra) {
        }
    }
}
