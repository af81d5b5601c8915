// A stand-in for the InMobi mediation adapter's InMobiConsent (com.google.ads.mediation:inmobi),
// which can't be had here: it keeps the consent object it is given.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public final class InMobiConsent {

    private static JSONObject consent;

    public static void updateGDPRConsent(JSONObject consentObj) {
        consent = consentObj;
    }
}
