// Stand-in for the fungame ad SDK (com.fungame.advertisingsdk): its test-mode switch.
package com.fungame.advertisingsdk.config;

public class TestConfig {
    private static boolean testMode;

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean on) {
        testMode = on;
    }
}
