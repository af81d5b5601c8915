package session;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * The screen that hosts the TV session (the dashboard attaches itself when it is created).
 */
public final class SessionTracker {

    private static final SessionTracker instance = new SessionTracker();

    private WeakReference<Activity> host = new WeakReference<>(null);

    public static SessionTracker getInstance() {
        return instance;
    }

    public void attach(Activity activity) {
        host = new WeakReference<>(activity);
    }

    @Nullable
    public Activity getHost() {
        return host.get();
    }
}
