/*
 * Measures the time between markStopped and the next consumeElapsedTime using
 * SystemClock.elapsedRealtime. When the int preference app_resume_permanent_timestamp equals 1,
 * the stop time is also stored under restartStopKey, so a new process can pick it up on its first
 * consume.
 */
package com.hv.galsarel.proto;

import android.os.SystemClock;

import com.hv.galsarel.proto.prefs.Prefs;

public class SessionTimer {

    private final Prefs prefs;

    private final String restartStopKey = "app_restart_stop_timestamp";

    private Long stopTimestamp = null;

    public SessionTimer(Prefs appPrefs) {
        prefs = appPrefs;
    }

    private boolean isResumePermanent() {
        return prefs.getInt("app_resume_permanent_timestamp", 0) == 1;
    }

    public synchronized long consumeElapsedTime() {
        if (stopTimestamp == null) {
            // Only the first call after construction reads the stored value; after that,
            // stopTimestamp is non-null.
            stopTimestamp = isResumePermanent() ? prefs.getLong(restartStopKey, 0L) : 0L;
        }

        // Example: markStopped at 10000 ms and consume at 25000 ms returns 15000. The reset to 0
        // makes a second call return 0 until the next markStopped.
        long sessionTime = stopTimestamp > 0 ? (SystemClock.elapsedRealtime() - stopTimestamp) : 0;
        stopTimestamp = 0L;

        if (isResumePermanent()) {
            prefs.putLong(restartStopKey, 0L);
        }

        return sessionTime;
    }

    public synchronized void markStopped() {
        stopTimestamp = SystemClock.elapsedRealtime();
        if (isResumePermanent()) {
            prefs.putLong(restartStopKey, stopTimestamp);
        }
    }

}
