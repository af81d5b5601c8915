package threading;

import android.content.Context;

import androidx.annotation.NonNull;

import app.cover.ThreadUtils;

/**
 * Runs a step on a background thread or on the main thread, handing it the application context.
 */
public final class AsyncHelper {

    public interface ContextTask {
        void run(@NonNull Context context);
    }

    private AsyncHelper() {
    }

    public static void runInBackground(@NonNull Context context, @NonNull ContextTask task) {
        final Context app = context.getApplicationContext();
        ThreadUtils.executeInBackground(() -> task.run(app));
    }

    public static void runOnUi(@NonNull Context context, @NonNull ContextTask task) {
        final Context app = context.getApplicationContext();
        ThreadUtils.runOnMainThread(() -> task.run(app));
    }
}
