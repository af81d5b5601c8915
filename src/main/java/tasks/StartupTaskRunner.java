package tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs the host's pending work once each time the host starts, after the start has finished;
 * stop drops a run that has not happened yet.
 */
public class StartupTaskRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    public StartupTaskRunner(Activity host) {
    }

    public void start(Runnable task) {
        stop();
        this.task = task;
        handler.post(task);
    }

    public void stop() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
