/*
 * Runs authorization by building a fresh SpotifyAuthFlow, with a SHA-1 hasher, on each start, and
 * forwards stop to the most recently created flow.
 */
package app.auth2;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.spotify.sdk.android.auth.AuthorizationHandler;
import com.spotify.sdk.android.auth.AuthorizationRequest;

public class SpotifyAuthHandler implements AuthorizationHandler {

    private SpotifyAuthFlow authFlow;

    @Override
    public boolean start(Activity activity, AuthorizationRequest authorizationRequest) {
        authFlow = new SpotifyAuthFlow(activity, authorizationRequest, new Sha1Hasher());
        return authFlow.start();
    }

    @Override
    public boolean isAuthInProgress() {
        return false;
    }

    @Override
    public void setOnCompleteListener(@Nullable OnCompleteListener listener) {

    }

    @Override
    public void stop() {
        // Stop can arrive before any start, when no flow exists yet.
        if (authFlow != null) {
            authFlow.stop();
        }
    }
}
