/*
 * Bridges API differences between versions of the AdMob and Facebook Audience Network ad SDKs by
 * using reflection where a method may or may not exist. The two AdMob helpers call getDrawable or
 * getUri by name on an image object and return null on any failure. isNewFbNativeListener checks
 * once whether NativeAd still accepts setAdListener(AdListener) and caches the answer in a static
 * flag. setFbNativeCompatListener uses that answer to attach either a NativeAdListener directly or
 * an AdListener through reflection, and forwards events to one FbNativeCompatListener.
 */
package com.cs.bd.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.cs.bd.commerce.util.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdCompatUtil {

    /**
     * A three-state flag: UNDEFINED means the check has not run yet, NO means the old listener
     * API, and YES means the new one.
     */
    static final short UNDEFINED = -1;
    static final short NO = 0;
    static final short YES = 1;

    /**
     * Set at most once, inside the class lock in isNewFbNativeListener.
     */
    private static short sIsNewFbNativeListener = UNDEFINED;

    private static final String FB_NATIVE_SET_LISTENER = "setAdListener";

    /**
     * 获取图片的Drawable版本，兼容各版本AdMob广告
     */
    public static Drawable getAdMobImageDrawable(Object image) {
        if (null == image) {
            return null;
        }
        Class<?> clazz = image.getClass();
        try {
            // getMethod finds public methods, including inherited ones, so any image class with a
            // public no-argument getDrawable works.
            Method getDrawable = clazz.getMethod("getDrawable");
            return (Drawable) getDrawable.invoke(image);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取图片的Uri版本，兼容各版本AdMob广告
     */
    public static Uri getAdMobImageUri(Object image) {
        if (null == image) {
            return null;
        }
        Class<?> clazz = image.getClass();
        try {
            Method getUri = clazz.getMethod("getUri");
            return (Uri) getUri.invoke(image);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isNewFbNativeListener(Context context) {
        // Double-checked so the reflective check and the throwaway NativeAd happen only on the
        // first call.
        if (UNDEFINED == sIsNewFbNativeListener) {
            synchronized (AdCompatUtil.class) {
                if (UNDEFINED == sIsNewFbNativeListener) {
                    // 测试NativeAd中是否存在setAdListener(AdListener)方法
                    try {
                        // getDeclaredMethod looks only at NativeAd itself, so a
                        // setAdListener(AdListener) inherited from a superclass counts as absent
                        // and leads to YES.
                        Method method = NativeAd.class.getDeclaredMethod(FB_NATIVE_SET_LISTENER, AdListener.class);
                        // The answer is NO only if this call returns normally; if setAdListener
                        // itself throws, it arrives wrapped in InvocationTargetException and the
                        // answer is YES.
                        method.invoke(new NativeAd(context, "YOUR_PLACEMENT_ID"), new AdListener() {
                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                        LogUtils.i("Ad_SDK", "Old fb sdk found！");
                        sIsNewFbNativeListener = NO; //old listener
                    } catch (NoSuchMethodException e) {
                        LogUtils.w("Ad_SDK", "Exception", e);
                        sIsNewFbNativeListener = YES; // new listener
                    } catch (IllegalAccessException e) {
                        LogUtils.w("Ad_SDK", "Exception", e);
                        sIsNewFbNativeListener = YES; // new listener
                    } catch (InvocationTargetException e) {
                        LogUtils.w("Ad_SDK", "Exception", e);
                        sIsNewFbNativeListener = YES; // new listener
                    }
                }
            }
        }
        // True only for YES; both NO and UNDEFINED give false.
        return YES == sIsNewFbNativeListener;
    }

    /**
     * Combines the callbacks of both SDK listener styles so callers write one implementation.
     */
    public interface FbNativeCompatListener {

        void onAdLoaded(Ad ad);

        void onError(Ad ad, AdError error);

        void onMediaDownloaded(Ad ad);

        void onAdClicked(Ad ad);

        void onLoggingImpression(Ad ad);
    }

    /**
     * 封装Fb不同版本setListener的不同及结果回调不同
     */
    public static void setFbNativeCompatListener(
            Context context,
            @NonNull NativeAd nativeAd,
            @NonNull FbNativeCompatListener listener) {
        // The first call here may trigger the one-time check in isNewFbNativeListener.
        if (AdCompatUtil.isNewFbNativeListener(context)) {
            // new listener
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    listener.onMediaDownloaded(ad);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    listener.onError(ad, adError);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    listener.onAdLoaded(ad);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    listener.onAdClicked(ad);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    listener.onLoggingImpression(ad);
                }
            });
        } else {
            // old listener
            try {
                Method method = NativeAd.class.getDeclaredMethod(FB_NATIVE_SET_LISTENER, AdListener.class);
                // The old AdListener has no onMediaDownloaded, so listener.onMediaDownloaded is
                // never called on this path.
                method.invoke(nativeAd, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        listener.onError(ad, adError);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        listener.onAdLoaded(ad);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        listener.onAdClicked(ad);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        listener.onLoggingImpression(ad);
                    }
                });
            } catch (Throwable e) {
                LogUtils.w("Ad_SDK", "loadSingleFaceBookAdInfo setFbNativeCompatListener", e);
                // A reflection failure is reported synchronously on the caller's thread as an
                // ordinary load error with nativeAd as the ad, so callers handle it the same way
                // as a failed load.
                listener.onError(nativeAd, AdError.INTERNAL_ERROR);
            }
        }
    }

}
