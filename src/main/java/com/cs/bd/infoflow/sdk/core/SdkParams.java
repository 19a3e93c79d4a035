/*
 * Plain mutable holder of setup values, with public fields and no checks. toString prints every
 * field for logging. InfoLoader reads feedUrl through EnvHelper as the base of its request
 * addresses.
 */
package com.cs.bd.infoflow.sdk.core;

/**
 * Set-up values the host hands to InfoFlowSdk.setup.
 */
public class SdkParams {
    public String cid;
    public String channel;
    public boolean pluginIntegration;
    public boolean csPackage;
    /** AB config address */
    public String abUrl;
    /** news feed address */
    public String feedUrl;
    public boolean testServer;
    public boolean debug;

    @Override
    public String toString() {
        return "SdkParams{cid=" + cid + ", channel=" + channel + ", plugin=" + pluginIntegration + ", cs=" + csPackage + ", ab=" + abUrl
                + ", feed=" + feedUrl + ", testServer=" + testServer + ", debug=" + debug + '}';
    }
}
