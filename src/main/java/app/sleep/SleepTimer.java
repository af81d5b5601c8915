/*
 * A single process-wide countdown that stops playback when it runs out and reports its progress to
 * listeners. start replaces any running countdown with one that ticks every second. Each tick
 * formats the remaining whole seconds and pushes the text to the listeners. When it finishes it
 * clears its state, asks the player service to stop and notifies the listeners, while stop ends it
 * the same way but leaves playback alone. All instance methods lock the singleton, so listener
 * callbacks run while that lock is held.
 */
package app.sleep;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.playback.PlayerUtils;

import com.hv.galsarel.services.PlayerService;

import java.util.ArrayList;

import util.log.LogHelper;

public class SleepTimer {

    private final LogHelper.TagBuilder log = LogHelper.create("SleepTimer");

    /**
     * volatile lets the double-checked read in getInstance see a fully built instance without
     * taking the lock.
     */
    private volatile static SleepTimer instance;

    private ArrayList<SleepTimerListener> listeners = new ArrayList<>();

    private CountDownTimer timer;

    private String remainingText = null;

    private SleepTimer() {
    }

    private synchronized void notifyFinished() {
        for (SleepTimerListener listener : listeners) {
            listener.onFinish();
        }
    }

    private synchronized void notifyTick(String text) {
        for (SleepTimerListener listener : listeners) {
            listener.onTick(text);
        }
    }

    /**
     * remainingText is cleared before listeners are told, so a listener calling getRemainingText
     * from onFinish gets null; cancel is null-guarded because stop can be called when nothing is
     * running.
     */
    private synchronized void finishTimer(boolean stopPlayer, String where) {
        remainingText = null;
        if (timer != null) timer.cancel();
        timer = null;
        if (stopPlayer) PlayerService.runOnService(PlayerService::stopFromSleepTimer);
        notifyFinished();
    }

    public synchronized boolean isRunning() {
        return timer != null;
    }

    public synchronized void stop() {
        finishTimer(false, "stop");
    }

    public synchronized void start(long millisInFuture) {
        if (timer != null) timer.cancel();

        timer = new CountDownTimer(millisInFuture, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: 65500 ms left gives 65 seconds before
                // formatting.
                remainingText = PlayerUtils.formatDuration((int) (millisUntilFinished / 1000));
                notifyTick(remainingText);
            }

            @Override
            public void onFinish() {
                finishTimer(true, "onFinish");
            }
        }.start();
    }

    @Nullable
    public synchronized String getRemainingText() {
        return remainingText;
    }

    /**
     * Two threads may each build a SleepTimer, but only the first one assigned under the class
     * lock is kept and returned.
     */
    public static SleepTimer getInstance() {
        if (instance == null) {
            SleepTimer sleepTimer = new SleepTimer();
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = sleepTimer;
                }
            }
        }
        return instance;
    }

    /**
     * A new listener is brought up to date at once: onTick with the current text if a countdown
     * exists (null until its first tick), otherwise onFinish.
     */
    public synchronized void addListener(@NonNull SleepTimerListener listener, @NonNull String tag) {
        listeners.add(listener);

        if (isRunning()) {
            listener.onTick(remainingText);
        } else {
            listener.onFinish();
        }
    }

    public synchronized void removeListener(@NonNull SleepTimerListener listener, @NonNull String tag) {
        listeners.remove(listener);
    }
}
