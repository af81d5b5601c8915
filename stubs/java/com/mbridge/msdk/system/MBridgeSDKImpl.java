// A stand-in for Mintegral's MBridgeSDKImpl (com.mbridge.msdk.oversea), which can't be had here:
// it keeps the consent status it is given.
package com.mbridge.msdk.system;

import android.content.Context;

public final class MBridgeSDKImpl {

    private int consentStatus = -1;

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }
}
