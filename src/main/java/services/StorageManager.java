package services;

import android.content.Context;

import com.hv.galsarel.proto.prefs.Prefs;

/**
 * Resets the stored settings data (the per-station overrides of the player settings).
 */
public class StorageManager {

    private final Context context;

    public StorageManager(Context context) {
        this.context = context;
    }

    public void clearAll() {
        Prefs.getInstance(context).clearAllOverrides();
    }
}
