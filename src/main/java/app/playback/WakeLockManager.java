/*
 * Holds one process-wide partial wake lock behind a lazily created singleton, gated by the
 * wakelock preference. acquire takes a lock that expires after ten minutes, refresh takes a new
 * one once the old has expired or was released, or releases it when the preference is off, and
 * release drops it. All three are synchronized on the instance, so they share the same wakeLock
 * field.
 */
package app.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.hv.galsarel.proto.prefs.Prefs;

import java.util.concurrent.TimeUnit;

import util.log.LogHelper;

public class WakeLockManager {

    private final LogHelper.TagBuilder log = LogHelper.create("PlayerLock");

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile WakeLockManager instance;
    private PowerManager.WakeLock wakeLock;
    private final long timeoutMillis = TimeUnit.MINUTES.toMillis(10);
    private long acquiredAt = 0;

    public static WakeLockManager getInstance() {
        if (instance == null) {
            synchronized (WakeLockManager.class) {
                if (instance == null) {
                    instance = new WakeLockManager();
                }
            }
        }
        return instance;
    }

    @SuppressLint("WakelockTimeout")
    public synchronized void acquire(@NonNull Context context, @NonNull String message) {

        Prefs prefs = Prefs.getInstance(context);
        // With the preference off this returns without touching a lock already held; refresh is
        // the path that releases it.
        if (!prefs.isWakelockEnabled()) {
            return;
        }

        if (wakeLock == null || !wakeLock.isHeld()) {
            release();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:com.hv.galsarel/.services.PlayerService");
            // The timeout makes the system drop the lock after ten minutes, after which isHeld is
            // false and the next acquire or refresh takes a fresh one.
            wakeLock.acquire(timeoutMillis);
            acquiredAt = SystemClock.elapsedRealtime();

        }
    }

    public synchronized WakeLockManager release() {
        // Fields are cleared only when a held lock was actually released; returns this so calls
        // can be chained.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
            acquiredAt = 0;

        }
        return this;
    }

    public synchronized void refresh(@NonNull Context context, @NonNull String message) {
        Prefs prefs = Prefs.getInstance(context);
        if (prefs.isWakelockEnabled()) {
            if (wakeLock == null || !wakeLock.isHeld()) {
                acquire(context, message);
            }
        } else {
            release();
        }
    }
}
