// Stand-in for Google Mobile Ads (com.google.android.gms.ads): initialisation only records the app id.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static String appId;

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }
}
