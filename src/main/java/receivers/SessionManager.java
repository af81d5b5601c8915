/*
 * Registers and unregisters a broadcast receiver for the connectivity-change broadcast on the
 * given context.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Registers a screen's receiver for network changes while the screen is resumed.
 */
public final class SessionManager {
    private SessionManager() {
    }

    @SuppressWarnings("deprecation")
    public static void register(Context context, BroadcastReceiver receiver) {
        // CONNECTIVITY_ACTION is deprecated on the platform, hence the suppressed warning.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is swallowed, so a second unregister does nothing.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }
}
