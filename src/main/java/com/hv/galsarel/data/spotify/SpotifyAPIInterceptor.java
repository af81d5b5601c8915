/*
 * Adds JSON Content-Type and Accept headers, the app's user agent and, when one is set, a bearer
 * token to each request on its client. It also rewrites requests for the search path to a fixed
 * Spotify URL in which every query value is passed through URLEncoder.
 */
package com.hv.galsarel.data.spotify;

import android.support.annotation.Nullable;

import com.hv.galsarel.data.api.RadioAPI;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.ab;
import okhttp3.s;
import okhttp3.t;
import okhttp3.z;

public class SpotifyAPIInterceptor implements t {

    /**
     * Fixed for the interceptor's lifetime; SpotifyAPI.init() builds a new interceptor for each
     * new token.
     */
    @Nullable
    private String token;

    public SpotifyAPIInterceptor(@Nullable String accessToken) {
        token = accessToken;
    }

    @Override
    public ab intercept(t.a_2 chain) throws IOException {
        z originalRequest = chain.a();

        String newUrl = null;

        // rebuild the search URL with every query value URL-encoded
        if (originalRequest.a().h().equals("/v1/search")) {
            s url = originalRequest.a();

            String q = "";
            for (String name : url.m()) {
                // URLEncoder form-encodes, so a value such as "a b" becomes "a+b". Each pair ends
                // with "&", and the last one is cut off below.
                q = q + name + "=" + URLEncoder.encode(url.c(name), "utf-8") + "&";
            }
            q = q.substring(0, q.length() - 1);

            newUrl = "https://api.spotify.com/v1/search?" + q;
        }

        z.a_2 newRequest = originalRequest.e()
                .a("Content-Type", "application/json")
                .a("Accept", "application/json")
                .a("User-Agent", RadioAPI.getUserAgent());

        if (newUrl != null) {
            newRequest.a(newUrl);
        }

        // A null or empty token sends no Authorization header. The resulting 401 is what leads
        // SpotifyAPI to refresh the token.
        if (token != null && token.length() > 0) {
            newRequest.a("Authorization", "Bearer " + token);
        }

        z request = newRequest.a();

        return chain.a(request);
    }
}
