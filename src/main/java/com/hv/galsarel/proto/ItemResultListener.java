package com.hv.galsarel.proto;

import storage.Station;

/**
 * Callback that hands a single Station back to its caller.
 */
public interface ItemResultListener {
    void onResult(Station station);
}
