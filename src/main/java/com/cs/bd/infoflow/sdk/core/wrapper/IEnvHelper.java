/*
 * Gives access to the host environment: the Application, the host context, and the integration
 * flags and identifiers configured for the SDK.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

import android.app.Application;
import android.content.Context;

public interface IEnvHelper {
    Application getApplication();

    Context getHostContext();

    boolean isPluginIntegration();

    boolean isCsPackage();

    String getCID();

    String getChannel();
}
