/*
 * Base class for the connection tasks. run() calls the subclass's doWork and passes any Exception
 * it throws to the completion source, when one was given.
 */
package connect.tasks;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.TaskCompletionSource;

/** Runnable whose exceptions are reported to an optional completion source. */
public abstract class TaskRunnable implements Runnable {
    @Nullable private final TaskCompletionSource completionSource;

    /**
     * Tasks built with this constructor have nowhere to report to, so their exceptions are
     * dropped.
     */
    TaskRunnable() {
        this.completionSource = null;
    }

    public TaskRunnable(@Nullable TaskCompletionSource completionSource) {
        this.completionSource = completionSource;
    }

    protected abstract void doWork();

    @Nullable
    final TaskCompletionSource getCompletionSource() {
        return this.completionSource;
    }

    public final void reportException(Exception exception) {
        if (this.completionSource != null) {
            // trySetException does nothing when the source has already completed, so a late
            // failure never replaces an earlier result.
            this.completionSource.trySetException(exception);
        }

    }

    @Override
    public final void run() {
        // Only Exception is caught; an Error still reaches the thread that runs this task.
        try {
            this.doWork();
        } catch (Exception e) {
            this.reportException(e);
        }

    }
}
