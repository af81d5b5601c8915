// A stand-in for Pangle's PAGConfig (com.pangle.global:ads-sdk), which can't be had here: it keeps
// the GDPR consent it is given.
package com.bytedance.sdk.openadsdk.api.init;

public final class PAGConfig {

    private static int gdprConsent = -1;

    public static void setGDPRConsent(int consent) {
        gdprConsent = consent;
    }
}
