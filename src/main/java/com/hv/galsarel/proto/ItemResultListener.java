/*
 * Single-method callback that hands one Station to its implementer.
 */
package com.hv.galsarel.proto;

import app.storage.Station;

public interface ItemResultListener {
    void onResult(Station station);
}
