/*
 * Callback contract signalling that authorisation is needed before going on.
 */
package com.hv.galsarel.proto;

public interface OnSpotifyNeedAuth {
    void onSpotifyNeedAuth();
}
