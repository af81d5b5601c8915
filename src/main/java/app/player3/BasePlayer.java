/*
 * Abstract base for players: it holds settings that subclasses read (buffer size, event and title
 * listeners, tags info, logger) and manages a partial wake lock and a high-performance Wi-Fi lock.
 * acquireLocks takes only the locks switched on through setWakeLockEnabled and setWifiLockEnabled,
 * while releaseLocks releases both whatever those flags say. Both lock methods are synchronized on
 * the player instance. Subclasses supply start, stop and the fetching, buffering and max-time
 * state.
 */
package app.player3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.bugsnag.android.Severity;

import app.storage.Station;
import logging2.Logger;
import util.log.LogHelper;

abstract public class BasePlayer {
    /**
     * Maps fetch error codes to names; any code without a case, such as 0 or 3, gives UNKNOWN.
     */
    public String errorName(int error) {
        switch (error) {
            case 1: return "INTERRUPTED";
            case 2: return "NOT_SUCCESS";
            case 4: return "HOST_NOT_FOUND";
            case 5: return "TIMEOUT";
            case 6: return "FETCH_TRY_TIMEOUT";
            case 7: return "UNSUPPORTED_URL";
            case 8: return "IO_EXCEPTION";
            case 9: return "OUT_OF_STORAGE";
            case 10: return "FETCH_ATTEMPTS_LIMIT_REACHED";
            case 11: return "FETCH_MAX_DOWNLOAD_TIME_REACHED";
            case 12: return "FETCH_EOF";
            case 13: return "FETCH_NO_OUTPUT";
            case 14: return "FETCH_NO_AUDIO";
            case 15: return "FETCH_NO_VALID_AUDIO_STREAMS";
            case 16: return "FETCH_EOF_FINISH";
            case 17: return "FETCH_NEXT_TRY";
            case 18: return "FETCH_NO_STREAMS";
            case 19: return "FETCH_EMPTY_PLAYLIST";
            case 20: return "FETCH_PLAYLIST_DETECTED";
            case 21: return "FETCH_SWITCHED_TO_MOBILE";
        }
        return "UNKNOWN";
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public PlayerEventListener getStreamInfo() {
        return streamInfo;
    }

    public TitleListener getPlaylist() {
        return playlist;
    }

    public int getTagsInfo() {
        return tagsInfo;
    }

    public abstract boolean isFetching();

    public abstract boolean isMaxTimeReached();

    public synchronized void releaseLocks() {
        releaseWifiLock();
        releaseWakeLock();
    }

    /**
     * Releases and clears the lock only while it is held, so a lock that exists but is not held
     * stays referenced. Exceptions are logged as warnings instead of being thrown.
     */
    protected void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
        }
    }

    /**
     * Follows the same rule as releaseWakeLock; because any exception is caught here, releaseLocks
     * still goes on to release the wake lock.
     */
    protected void releaseWifiLock() {
        try {
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
                wifiLock = null;
            }
        } catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
        }
    }

    public abstract boolean isBuffering();

    protected LogHelper.TagBuilder logger;
    private String tag = "PLAYER_SERVICE";
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    public BasePlayer withTag(String tag) {
        this.tag = tag;
        return this;
    }

    public void setLogger(LogHelper.TagBuilder logger) {
        this.logger = logger;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setStreamInfo(PlayerEventListener streamInfo) {
        this.streamInfo = streamInfo;
    }

    public void setPlaylist(TitleListener playlist) {
        this.playlist = playlist;
    }

    public void setTagsInfo(int tagsInfo) {
        this.tagsInfo = tagsInfo;
    }

    private int bufferSize;
    private PlayerEventListener streamInfo;
    private TitleListener playlist;
    private int tagsInfo = 0;

    /**
     * Both flags start false, so acquireLocks does nothing until the matching setter turns a lock
     * on.
     */
    private boolean keepWifiLock = false;
    private boolean keepWakeLock = false;

    public void setWakeLockEnabled(boolean keepWakeLock) {
        this.keepWakeLock = keepWakeLock;
    }

    public void setWifiLockEnabled(boolean keepWifiLock) {
        this.keepWifiLock = keepWifiLock;
    }

    public synchronized void acquireLocks(Context context) {
        if (keepWifiLock) {
            acquireWifiLock(context);
        }
        if (keepWakeLock) {
            acquireWakeLock(context);
        }
    }

    /**
     * Returns early while the current lock is still held, so repeated calls do not stack
     * acquisitions. Otherwise a new partial wake lock (CPU kept on, screen free to turn off) is
     * created and acquired with no timeout, so it stays held until released. If the power service
     * is unavailable, no lock is taken.
     */
    @SuppressLint("WakelockTimeout")
    protected void acquireWakeLock(Context context) {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                return;
            }
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:com.hv.galsarel/StreamDownloader");
            wakeLock.acquire();
        }
    }

    /**
     * Uses the same pattern for Wi-Fi: a held lock is kept, and otherwise a new high-performance
     * lock is created from the application context and acquired. A missing WifiManager and any
     * exception are logged as warnings and never thrown.
     */
    protected void acquireWifiLock(Context context) {
        try {
            if (wifiLock != null) {
                if (wifiLock.isHeld()) {
                    return;
                }
            }
            if (wifiLock != null) {
                wifiLock.release();
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Galsarel");
                wifiLock.acquire();
            } else {
                Logger.logError(new RuntimeException("WifiManager is null"), Severity.WARNING);
            }
        } catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
        }
    }

    /**
     * Protected so subclasses can set it; while it is null, updateTagsInfo always yields 0.
     */
    protected Station tagsInfoSource;

    abstract public BasePlayer start();

    abstract public BasePlayer stop();

    /**
     * Overwrites tagsInfo, and any value from setTagsInfo, with 0 unless enabled is true
     * and tagsInfoSource is set.
     */
    public void updateTagsInfo(boolean enabled) {
        int tagsFrom = 0;
        if (enabled) {
            if (tagsInfoSource != null) {
                tagsFrom = tagsInfoSource.getTagsInfo();
            }
        }
        tagsInfo = tagsFrom;
    }
}
