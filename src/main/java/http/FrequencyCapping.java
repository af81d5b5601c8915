/*
 * Keeps at most one task pending on the main looper, set to run sixty seconds after it is
 * scheduled. Scheduling again cancels the earlier pending run first, and cancel drops it.
 */
package http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps at most one deferred run of a task (UserConfigManager's retry of the config run) pending.
 */
public class FrequencyCapping {
    private static final long DELAY_MS = 60_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public FrequencyCapping(Context context) {
    }

    public synchronized boolean isScheduled() {
        return pending != null;
    }

    public synchronized void schedule(Runnable task) {
        cancel();
        pending = () -> {
            synchronized (FrequencyCapping.this) {
                // Clearing pending before the task runs lets isScheduled report false, and lets
                // the task schedule itself again.
                pending = null;
            }
            task.run();
        };
        handler.postDelayed(pending, DELAY_MS);
    }

    public synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
