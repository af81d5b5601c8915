/*
 * Holds an access token and refresh token pair, and toString prints both values.
 */
package com.hv.galsarel.data.api.responses;

public class SpotifyTokenResponse {

    public String access_token;
    public String refresh_token;

    @Override
    public String toString() {
        return "{access_token=" + access_token + ", refresh_token=" + refresh_token + "}";
    }
}
