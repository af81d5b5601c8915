package logging;

import android.util.Log;

/**
 * Debug output of the app to logcat, under one tag.
 */
public class DebugLog {
    private static final String TAG = "Galsarel";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
