package com.hv.galsarel.proto.prefs;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Settings as the API requests name them.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** The stream quality setting (0 automatic, 1 high, 2 low) as the "quality" query value. */
    @NonNull
    public static String getStreamQuality(@NonNull Context context) {
        switch (Prefs.getInstance(context).getInt("player_stream_quality", 0)) {
            case 1:
                return "high";
            case 2:
                return "low";
            default:
                return "auto";
        }
    }
}
