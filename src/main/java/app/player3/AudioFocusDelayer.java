package app.player3;

import androidx.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

import util.log.LogHelper;

/**
 * Runs a runnable once, delayMs (200 ms) after schedule, on a Timer thread. A new schedule or
 * cancel drops any pending run.
 */
public class AudioFocusDelayer {

    private final Object lock = new Object();
    private final LogHelper.TagBuilder logger = LogHelper.create("AudioFocusDelayer");
    private boolean pending = false;
    private int delayMs = 200;
    private Timer timer;

    private void cancelTimer() {
        synchronized (lock) {
            pending = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public void cancel() {
        cancelTimer();
    }

    public void schedule(@NonNull Runnable runnable) {
        cancelTimer();

        synchronized (lock) {
            pending = true;
            final Timer t = new Timer();
            timer = t;
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean pendingNow;
                    synchronized (lock) {
                        t.cancel();
                        if (timer != t) {
                            return;
                        }
                        timer = null;
                        // Read and cleared under the lock, so a racing cancel either stops the run
                        // or comes after it.
                        pendingNow = pending;
                        pending = false;
                    }

                    // Runs outside the lock, so a slow runnable does not block cancel or
                    // schedule.
                    if (pendingNow) {
                        runnable.run();
                    }
                }
            }, delayMs);
        }
    }

    public void reset() {
        cancelTimer();
    }
}
