package com.cs.bd.infoflow.sdk.core;

/**
 * Set-up values the host hands to InfoFlowSdk.setup.
 */
public class SdkParams {
    /** cid */
    public String a;
    /** channel */
    public String b;
    /** plugin integration */
    public boolean c;
    /** cs package */
    public boolean d;
    /** AB config address */
    public String e;
    /** news feed address */
    public String f;
    /** test server */
    public boolean h;
    /** debug */
    public boolean i;

    @Override
    public String toString() {
        return "SdkParams{cid=" + a + ", channel=" + b + ", plugin=" + c + ", cs=" + d + ", ab=" + e
                + ", feed=" + f + ", testServer=" + h + ", debug=" + i + '}';
    }
}
