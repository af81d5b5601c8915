// A stand-in for AppLovin's AppLovinPrivacySettings (com.applovin:applovin-sdk), which can't be
// had here: it keeps the consent it is given.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {

    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean isUserConsentSet, Context context) {
        hasUserConsent = isUserConsentSet;
    }
}
