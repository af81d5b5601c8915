// A stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms:play-services-ads), which
// can't be had here.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
