package com.hv.galsarel.proto;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One pending task at a time on its own timer thread: a new schedule replaces the previous one.
 * An optional cancel condition is checked before each run; when it holds, the task is dropped.
 */
public class CountdownTimer {

    public interface CancelCondition {
        boolean isCancelled();
    }

    private final CancelCondition cancelCondition;
    private Timer timer;

    public CountdownTimer() {
        this(null);
    }

    public CountdownTimer(CancelCondition cancelCondition) {
        this.cancelCondition = cancelCondition;
    }

    public void start(Runnable task, long delayMs) {
        schedule(task, delayMs);
    }

    public synchronized void schedule(Runnable task, long delayMs) {
        cancel();
        timer = new Timer("CountdownTimer", true);
        timer.schedule(wrap(task, false), delayMs);
    }

    public synchronized void scheduleRepeating(Runnable task, long delayMs, long periodMs) {
        cancel();
        timer = new Timer("CountdownTimer", true);
        timer.schedule(wrap(task, true), delayMs, periodMs);
    }

    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private TimerTask wrap(Runnable task, boolean repeating) {
        return new TimerTask() {
            @Override
            public void run() {
                if (cancelCondition != null && cancelCondition.isCancelled()) {
                    cancel();
                    return;
                }
                task.run();
            }
        };
    }
}
