// A stand-in for Google Mobile Ads' AdapterStatus (com.google.android.gms:play-services-ads), which
// can't be had here.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    enum State { NOT_READY, READY }

    State getInitializationState();

    String getDescription();
}
