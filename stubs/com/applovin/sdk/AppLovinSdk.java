// Stand-in for the AppLovin SDK: keeps the mediation provider and whether it was initialised.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    public String mediationProvider;
    public boolean initialized;

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    /**
     * Only sets the flag; AppLovin's SDK runs real set-up.
     */
    public static void initializeSdk(Context context) {
        INSTANCE.initialized = true;
    }
}
