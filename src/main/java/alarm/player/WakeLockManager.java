/*
 * Holds a partial wake lock, which keeps the CPU running while the screen may be off, through a
 * lazily created process-wide instance.
 */
package alarm.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import util.log.LogHelper;

public class WakeLockManager {

    private static volatile WakeLockManager instance;

    /**
     * Double-checked locking on the volatile field creates the instance only once, even when
     * threads race.
     */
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

    private final LogHelper.TagBuilder log = LogHelper.create("AlarmLock");
    private PowerManager.WakeLock wakeLock;

    /**
     * The lock has no timeout, hence the suppressed lint warning, and stays held until release().
     */
    @SuppressLint("WakelockTimeout")
    public void acquire(@NonNull Context context) {
        // Releasing first means repeated acquire calls never leave more than one lock held by
        // this manager.
        release();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:com.hv.galsarel/.services.AlarmPlayerService");
        wakeLock.acquire();
    }

    /**
     * Does nothing unless a lock is currently held. Returns this so calls can be chained.
     */
    public WakeLockManager release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        return this;
    }
}
