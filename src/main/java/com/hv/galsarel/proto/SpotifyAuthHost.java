package com.hv.galsarel.proto;

/**
 * A screen that can start the Spotify login.
 */
public interface SpotifyAuthHost {
    void startSpotifyLogin();
}
