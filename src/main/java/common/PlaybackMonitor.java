package common;

import android.content.Context;

import com.hv.galsarel.proto.prefs.Prefs;

/**
 * Keeps in the preferences whether the player service is playing and since when.
 */
public class PlaybackMonitor {

    private static final PlaybackMonitor instance = new PlaybackMonitor();

    public static PlaybackMonitor get() {
        return instance;
    }

    public void start(Context context) {
        Prefs.getInstance(context).putBoolean("playback_active", true)
                .putLong("playback_start_timestamp", System.currentTimeMillis());
    }

    public void stop(Context context) {
        Prefs.getInstance(context).putBoolean("playback_active", false);
    }
}
