package utils;

import android.content.Context;

import com.hv.galsarel.proto.prefs.Prefs;

/**
 * Keeps in the preferences whether the player service is running.
 */
public final class ServiceState {

    private ServiceState() {
    }

    public static void mark(Context context, boolean running) {
        Prefs.getInstance(context).putBoolean("player_service_running", running);
    }
}
