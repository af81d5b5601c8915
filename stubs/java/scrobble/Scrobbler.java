// A stand-in for the Last.fm scrobbler, which can't be had here: Last.fm needs the app's own API key
// and secret, and no Last.fm session is ever opened (lastfm.LastFmClient refuses every sign-in), so
// nothing is sent.
package scrobble;

import android.content.Context;

import androidx.annotation.NonNull;

public final class Scrobbler {

    private static final Scrobbler INSTANCE = new Scrobbler();

    private Scrobbler() {
    }

    public static Scrobbler get(@NonNull Context context) {
        return INSTANCE;
    }

    public void scrobbleCancel() {
    }

    public void updateNowPlayingAsync(@NonNull Context context, String artist, String title) {
    }

    public void scrobbleAsync(@NonNull Context context, String artist, String title) {
    }
}
