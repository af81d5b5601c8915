/*
 * Builds media-control pending intents and reads Bluetooth device aliases. getMediaButtonIntent
 * prefers the pending intent from androidx MediaButtonReceiver and, if that throws, falls back to
 * an explicit intent to PlayerService carrying an app action; getDeviceAlias looks up a
 * getAliasName method by reflection.
 */
package app.playback;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.media.session.MediaButtonReceiver;

import com.hv.galsarel.proto.PendingIntents;
import com.hv.galsarel.services.PlayerService;

import java.lang.reflect.Method;

public class MediaIntents {

    public static PendingIntent getMediaButtonIntent(@NonNull Context context, long button) {
        try {
            return MediaButtonReceiver.buildMediaButtonPendingIntent(context, button);
        } catch (Exception e) {
            PendingIntent pendingIntent;

            Intent intent = new Intent(context, PlayerService.class);
            // Play, pause and stop all map to the single toggle action; previous and next get
            // their own actions, and any other button code becomes a stop request.
            if (button == PlaybackStateCompat.ACTION_PAUSE || button == PlaybackStateCompat.ACTION_PLAY || button == PlaybackStateCompat.ACTION_STOP) {
                intent.setAction("com.hv.galsarel.action.PLAY_STOP_TOGGLE");
                pendingIntent = PendingIntents.Companion.getServiceIntent(context, 1, intent);
            } else if (button == PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) {
                intent.setAction("com.hv.galsarel.action.PLAY_PREV");
                pendingIntent = PendingIntents.Companion.getServiceIntent(context, 2, intent);
            } else if (button == PlaybackStateCompat.ACTION_SKIP_TO_NEXT) {
                intent.setAction("com.hv.galsarel.action.PLAY_NEXT");
                pendingIntent = PendingIntents.Companion.getServiceIntent(context, 3, intent);
            } else {
                // Uses request code 3, the same as next; the two stay distinct pending intents
                // because Intent matching compares actions.
                intent.setAction("com.hv.galsarel.action.STOP");
                pendingIntent = PendingIntent.getService(context, 3, intent, PendingIntents.Companion.getPendingFlags());
            }
            return pendingIntent;
        }
    }

    /**
     * Returns device.getName() unless a public getAliasName method exists and invoking it
     * succeeds, in which case its result replaces the name, even if null. Any reflection failure
     * keeps the plain name.
     */
    public static String getDeviceAlias(@NonNull BluetoothDevice device) {
        String alias = device.getName();
        try {
            Method m = device.getClass().getMethod("getAliasName");
            if (m != null) {
                alias = (String) m.invoke(device);
            }
        } catch (Exception e) {
        }
        return alias;
    }
}
