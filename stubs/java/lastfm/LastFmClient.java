// A stand-in for the Last.fm client (sign-in to Last.fm), which can't be had here: the service
// needs the app's own Last.fm API key and secret. Every sign-in fails, as a refused login does.
package lastfm;

import android.content.Context;

import androidx.annotation.NonNull;

public final class LastFmClient {

    private static final LastFmClient INSTANCE = new LastFmClient();

    private LastFmClient() {
    }

    public static LastFmClient get(@NonNull Context context) {
        return INSTANCE;
    }

    public boolean auth(@NonNull Context context, @NonNull String username, @NonNull String password) {
        return false;
    }
}
