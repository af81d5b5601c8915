/*
 * Checks whether the device is online and, if asked, whether Bluetooth A2DP audio is on, retrying
 * on a fixed sleep until a condition holds or a retry limit is reached. start copies the settings
 * into a CheckConfig and hands five runnables to a new CheckTask. Its background thread polls the
 * conditions and posts each outcome to the main looper, where the controller's listeners run.
 * cancel stops the thread, and the cancelled flags checked at run time keep any pending callback
 * from reaching the listeners.
 */
package app.player3;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;

import app.cover.ThreadUtils;
import app.cover.VariousHelper;
import logging2.Logger;
import util.log.LogHelper;

public class StartRetryController {

    public interface OfflineListener {
        void onOffline();
    }

    public interface TimeoutListener {
        void onTimeout();
    }

    public interface ProgressListener {
        void onProgress(int count);

        void onError(int errorCode);
    }

    public interface ReadyListener {
        void onReady();
    }

    public interface Cancelable {
        void onCancel();
    }

    /**
     * Snapshot of the retry settings handed to the worker thread; the sleep values are
     * milliseconds, as passed to ThreadUtils.sleepMillis.
     */
    private static class CheckConfig {
        public int onlineRetrySleep;
        public int onlineRetryLimit;
        public boolean waitForA2DP;
        public int a2dpRetrySleep;
        public int a2dpRetryLimit;

        @NonNull
        @Override
        public String toString() {
            return "CheckConfig{" +
                    "onlineRetrySleep=" + onlineRetrySleep +
                    ", onlineRetryLimit=" + onlineRetryLimit +
                    ", waitForA2DP=" + waitForA2DP +
                    ", a2DPRetrySleep=" + a2dpRetrySleep +
                    ", a2DPRetryLimit=" + a2dpRetryLimit +
                    '}';
        }
    }

    /**
     * Runs one polling loop on its own thread and reports through runnables posted to the main
     * thread.
     */
    public static class CheckTask {
        private AudioManager audioManager;
        private final Context context;
        private final LogHelper.TagBuilder logger = LogHelper.create("StartStationRetry.CheckTask");
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean cancelled = false;
        private Thread thread;
        /**
         * These counters are never reset. start creates a fresh CheckTask for each start.
         */
        private int retryCount = 0;
        private int a2dpRetryCount = 0;

        public CheckTask(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * True only when the audio service and a Bluetooth adapter exist, the adapter is enabled
         * and AudioManager reports A2DP on. Any exception is logged and counts as off.
         */
        private boolean isA2dpOn() {
            try {
                if (audioManager == null) {
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                }
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                return audioManager != null && bluetoothAdapter != null && bluetoothAdapter.isEnabled() && audioManager.isBluetoothA2dpOn();
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
            return false;
        }

        private boolean isNetworkAvailable() {
            return VariousHelper.isNetworkConnected(context);
        }

        /**
         * Posts to the main looper and checks cancelled when the runnable runs, not when it is
         * posted, so a cancel in between still drops it. A null runnable is posted but does
         * nothing.
         */
        private void postIfNotCancelled(@Nullable Runnable runnable) {
            handler.post(() -> {
                if (!cancelled) {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        }

        /**
         * Interrupting the thread can cut a sleep short; the loop also checks cancelled at the end
         * of each pass.
         */
        public void cancel() {
            cancelled = true;
            if (thread != null) {
                thread.interrupt();
            }
        }

        public int getRetryCount() {
            return retryCount;
        }

        /**
         * Each pass checks the network first. Offline: the error runnable is posted on the first
         * failure only, because its copy is then nulled; the thread sleeps onlineRetrySleep, and
         * once retryCount reaches onlineRetryLimit the out-of-retries runnable is posted. At least
         * one sleep always happens, so a limit of 0 or 1 ends after one. Online without
         * waitForA2DP: ready is posted at once. Online with A2DP off: the A2DP error runnable is
         * posted once, and the same sleep-and-count applies with the A2DP settings. A sleep
         * reporting failure ends the loop unless the limit was reached first.
         */
        public void start(CheckConfig config, @NonNull Runnable onReadyRunnable, @NonNull Runnable onOutOfRetries, @NonNull Runnable onA2dpOutOfRetries, @NonNull Runnable onA2DPErrorRunnable, @NonNull Runnable onErrorRunnable) {
            thread = new Thread(() -> {
                Runnable onA2dpErrorRunnableCopy = onA2DPErrorRunnable;
                Runnable onErrorRunnableCopy = onErrorRunnable;
                while (true) {
                    if (isNetworkAvailable()) {
                        if (config.waitForA2DP) {
                            if (isA2dpOn()) {
                                postIfNotCancelled(onReadyRunnable);
                                break;
                            } else {
                                postIfNotCancelled(onA2dpErrorRunnableCopy);
                                onA2dpErrorRunnableCopy = null;

                                boolean success = ThreadUtils.sleepMillis(config.a2dpRetrySleep);
                                a2dpRetryCount++;
                                if (a2dpRetryCount >= config.a2dpRetryLimit) {
                                    postIfNotCancelled(onA2dpOutOfRetries);
                                    break;
                                }

                                if (!success) {
                                    break;
                                }
                            }
                        } else {
                            postIfNotCancelled(onReadyRunnable);
                            break;
                        }
                    } else {
                        postIfNotCancelled(onErrorRunnableCopy);
                        onErrorRunnableCopy = null;
                        boolean success = ThreadUtils.sleepMillis(config.onlineRetrySleep);
                        retryCount++;
                        if (retryCount >= config.onlineRetryLimit) {
                            postIfNotCancelled(onOutOfRetries);
                            break;
                        }

                        if (!success) {
                            break;
                        }
                    }
                    if (cancelled) {
                        break;
                    }
                }
            });
            thread.start();
        }
    }

    private final LogHelper.TagBuilder logger = LogHelper.create("StartStationRetry");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable checkRunnable;
    /**
     * Set by cancel and never cleared, so the controller stays cancelled; each callback in start
     * checks it on the main thread.
     */
    private boolean cancelled = false;
    private CheckTask checkTask;
    private Runnable retryRunnable;
    private ReadyListener readyListener;
    private OfflineListener offlineListener;
    private Cancelable cancelable;
    private TimeoutListener timeoutListener;
    private ProgressListener progressListener;
    private int onlineRetrySleep;
    private int onlineRetryLimit;
    private boolean waitForA2DP = false;

    /**
     * Calls onCancel at most once, because cancelable is cleared after use or when ready arrives.
     * It then marks the controller cancelled and stops the running CheckTask.
     */
    public void cancel() {
        if (cancelable != null) {
            cancelable.onCancel();
            cancelable = null;
        }
        cancelled = true;
        if (checkTask != null) {
            checkTask.cancel();
        }
        if (retryRunnable != null) {
            handler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
        if (checkRunnable != null) {
            handler.removeCallbacks(checkRunnable);
            checkRunnable = null;
        }
    }

    public StartRetryController setReadyListener(@Nullable ReadyListener readyListener) {
        this.readyListener = readyListener;
        return this;
    }

    public StartRetryController setOfflineListener(@Nullable OfflineListener offlineListener) {
        this.offlineListener = offlineListener;
        return this;
    }

    public StartRetryController setCancelable(@Nullable Cancelable cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public StartRetryController setProgressListener(@Nullable ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public StartRetryController setTimeoutListener(@Nullable TimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
        return this;
    }

    /**
     * start copies the retry settings into a CheckConfig, so later changes do not affect a
     * running check. Listeners are read when each callback runs.
     */
    public StartRetryController setOnlineRetrySleep(int onlineRetrySleep) {
        this.onlineRetrySleep = onlineRetrySleep;
        return this;
    }

    public StartRetryController setOnlineRetryLimit(int onlineRetryLimit) {
        this.onlineRetryLimit = onlineRetryLimit;
        return this;
    }

    public StartRetryController setWaitForA2DP(boolean waitForA2DP) {
        this.waitForA2DP = waitForA2DP;
        return this;
    }

    /**
     * The A2DP limits are fixed at 5 tries 300 ms apart, which is about 1.5 s of sleeping before
     * giving up. The runnables map in order: ready goes to onReady and also clears cancelable, so
     * a later cancel skips onCancel. Exhausted online retries go to onProgress with the retry
     * count, exhausted A2DP retries go to onError(5), the first A2DP failure goes to onOffline,
     * and the first offline pass goes to onTimeout. Each listener call is skipped once cancelled.
     */
    public StartRetryController start(@NonNull Context context) {
        final CheckConfig config = new CheckConfig();
        config.onlineRetrySleep = onlineRetrySleep;
        config.onlineRetryLimit = onlineRetryLimit;
        config.waitForA2DP = waitForA2DP;
        config.a2dpRetryLimit = 5;
        config.a2dpRetrySleep = 300;

        checkTask = new CheckTask(context);
        checkTask.start(config, () -> {
            cancelable = null;
            if (!cancelled) {
                if (readyListener != null) {
                    readyListener.onReady();
                }
            }
        }, () -> {
            if (!cancelled) {
                if (progressListener != null) {
                    progressListener.onProgress(checkTask.getRetryCount());
                }
            }
        }, () -> {
            if (!cancelled) {
                if (progressListener != null) {
                    progressListener.onError(5);
                }
            }
        }, () -> {
            if (!cancelled) {
                if (offlineListener != null) {
                    offlineListener.onOffline();
                }
            }
            // Nulled even when cancelled, so this controller reports offline at most once until a
            // new listener is set.
            offlineListener = null;
        }, () -> {
            if (!cancelled) {
                if (timeoutListener != null) {
                    timeoutListener.onTimeout();
                }
            }
        });

        return this;
    }
}
