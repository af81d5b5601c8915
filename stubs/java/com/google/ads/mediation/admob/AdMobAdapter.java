// A stand-in for the AdMob mediation adapter class (play-services-ads), which can't be had here:
// only its class is named, as the key of a request's extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
