/*
 * Callback contract that receives the token string after successful authorisation.
 */
package com.hv.galsarel.proto;

public interface OnSpotifyAuthSuccess {
    void onSpotifyAuthSuccess(String token);
}
