package utils;

import android.content.Context;

import com.hv.galsarel.proto.prefs.Prefs;

/**
 * Records the player service's stop: no longer running, and who stopped it.
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    public static void markServiceStopped(Context context, String source) {
        ServiceState.mark(context, false);
        Prefs.getInstance(context).putString("player_service_stop_source", source);
    }
}
