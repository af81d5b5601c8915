// A stand-in for Google Mobile Ads' InterstitialAdLoadCallback (play-services-ads), which can't
// be had here.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
