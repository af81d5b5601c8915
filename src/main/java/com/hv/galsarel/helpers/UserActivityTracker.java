package com.hv.galsarel.helpers;

import android.os.SystemClock;

/**
 * When the user last touched or typed in one of the app's screens.
 */
public final class UserActivityTracker {

    private static final UserActivityTracker instance = new UserActivityTracker();

    private volatile long lastInteraction;

    public static UserActivityTracker getInstance() {
        return instance;
    }

    public void notifyInteraction() {
        lastInteraction = SystemClock.elapsedRealtime();
    }

    public long getLastInteraction() {
        return lastInteraction;
    }
}
