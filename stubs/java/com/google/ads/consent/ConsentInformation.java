// A stand-in for the Google Mobile Ads Consent SDK (com.google.ads.consent), which can't be had
// here: no registry serves it. The consent request always fails, so no ad providers are known.
package com.google.ads.consent;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class ConsentInformation {

    private static final ConsentInformation INSTANCE = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onFailedToUpdateConsentInfo("The consent SDK is not available");
    }

    public List<AdProvider> getAdProviders() {
        return Collections.emptyList();
    }
}
