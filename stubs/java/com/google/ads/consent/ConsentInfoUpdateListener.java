// A stand-in for the Google Mobile Ads Consent SDK (com.google.ads.consent), which can't be had
// here: no registry serves it.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
