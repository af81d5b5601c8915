// A stand-in for the Google Mobile Ads Consent SDK (com.google.ads.consent), which can't be had
// here: no registry serves it.
package com.google.ads.consent;

public class AdProvider {
    private String name;
    private String privacyPolicyUrlString;

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrlString;
    }
}
