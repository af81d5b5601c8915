// A stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms:play-services-ads), which
// can't be had here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
