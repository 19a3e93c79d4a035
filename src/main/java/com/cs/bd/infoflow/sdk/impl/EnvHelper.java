/*
 * Holds the Application, the host context and the current SdkParams. Every flag and identifier
 * query is answered from whichever SdkParams was set last.
 */
package com.cs.bd.infoflow.sdk.impl;

import android.app.Application;
import android.content.Context;

import com.cs.bd.infoflow.sdk.core.SdkParams;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;

public class EnvHelper implements IEnvHelper {
    private final Application mApp;
    private final Context mHostContext;
    /**
     * volatile, so a setParams on one thread is seen by readers on other threads. Each getter
     * reads the field once, so a single call never mixes two SdkParams.
     */
    private volatile SdkParams mParams;

    public EnvHelper(Application app, Context hostContext, SdkParams params) {
        mApp = app;
        mHostContext = hostContext;
        mParams = params;
    }

    public void setParams(SdkParams params) {
        mParams = params;
    }

    public SdkParams getParams() {
        return mParams;
    }

    @Override
    public Application getApplication() {
        return mApp;
    }

    @Override
    public Context getHostContext() {
        return mHostContext;
    }

    @Override
    public boolean isPluginIntegration() {
        // This getter and the three below need a non-null SdkParams in the field.
        return mParams.pluginIntegration;
    }

    @Override
    public boolean isCsPackage() {
        return mParams.csPackage;
    }

    @Override
    public String getCID() {
        return mParams.cid;
    }

    @Override
    public String getChannel() {
        return mParams.channel;
    }
}
