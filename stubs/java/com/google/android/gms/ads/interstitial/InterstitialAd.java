// A stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms:play-services-ads),
// which can't be had here (see FullScreenAd).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {

    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        deliver(new InterstitialAd(adUnitId), loadCallback);
    }

    public void show(Activity activity) {
        showAd(activity);
    }
}
