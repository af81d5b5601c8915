/*
 * Caches one PendingIntent per media action code, building missing ones through
 * MediaIntents.getMediaButtonIntent and keeping them for the cache's lifetime.
 */
package app.playback;

import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;

public class PendingIntentCache {

    private final LinkedHashMap<Long, PendingIntent> intents = new LinkedHashMap<>();
    private final Object lock = new Object();
    private final Context context;

    public PendingIntentCache(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The lock is not held while building, so two threads missing the same code can both build one
     * and the later put wins. A null result is stored too, and is built again on the next lookup.
     */
    public PendingIntent getIntent(long code) {
        PendingIntent intent;
        synchronized (lock) {
            intent = intents.get(code);
        }
        if (intent == null) {
            intent = MediaIntents.getMediaButtonIntent(context, code);
            synchronized (lock) {
                intents.put(code, intent);
            }
        }
        return intent;
    }

}
