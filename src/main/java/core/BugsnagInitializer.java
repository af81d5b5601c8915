package core;

import android.content.Context;

import com.bugsnag.android.Bugsnag;

/**
 * Starts the Bugsnag client from the manifest's API key and reports whether it started; until
 * then BugsnagTracker sends nothing.
 */
public class BugsnagInitializer {

    public interface BugsnagInitCallback {
        boolean isStarted();
    }

    public interface Listener {
        void onLoaded(BugsnagInitCallback result);
    }

    private final Context context;

    public BugsnagInitializer(Context context) {
        this.context = context;
    }

    public void load(Listener listener) {
        boolean started;
        try {
            Bugsnag.init(context);
            started = true;
        } catch (RuntimeException e) {
            // no API key in the manifest
            started = false;
        }
        final boolean result = started;
        listener.onLoaded(() -> result);
    }
}
