/*
 * Callback contract that receives the Throwable when an APITask request fails or is rejected.
 */
package com.hv.galsarel.data.spotify.proto;

public interface APITaskError {
    void onError(Throwable t);
}
