/*
 * Keeps a counter in Prefs under resume_count, through one shared instance. countResume adds one,
 * hasReached compares the counter with a threshold, and onShown sets it back to zero.
 */
package monitor;

import android.content.Context;

import com.hv.galsarel.proto.prefs.Prefs;

/**
 * Counts the app's returns to the foreground since the resume action last showed.
 */
public class PlaybackMonitor {

    private static PlaybackMonitor instance;

    private final Prefs prefs;

    private PlaybackMonitor(Context context) {
        prefs = Prefs.getInstance(context);
    }

    public static synchronized PlaybackMonitor get(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no activity.
            instance = new PlaybackMonitor(context.getApplicationContext());
        }
        return instance;
    }

    public void countResume() {
        prefs.putInt("resume_count", prefs.getInt("resume_count", 0) + 1);
    }

    public boolean hasReached(int count) {
        // An unset counter reads as 0, so hasReached(0) is always true.
        return prefs.getInt("resume_count", 0) >= count;
    }

    public void onShown() {
        prefs.putInt("resume_count", 0);
    }
}
