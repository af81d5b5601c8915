/*
 * Fetches a stream URL's icy-name header on a shared worker thread and hands the trimmed name to a
 * callback on the main thread. start() submits the request and returns the task, so the caller can
 * keep it for cancel(). A cancelled flag, checked on both threads, stops the callback from running
 * after cancel, and the future is also interrupted.
 */
package d9;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Looks up a stream's station name from its Shoutcast/Icecast "icy-name" header, off the main
 * thread; the result comes back on the main thread unless cancelled.
 */
public class NameFetchTask {

    public static class Result {
        @Nullable
        public final String name;

        public Result(@Nullable String name) {
            this.name = name;
        }
    }

    public interface Callback {
        void onResult(@Nullable Result result);
    }

    /**
     * Static and single-threaded, so the fetches of every task run one after another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private Future<?> future;

    public NameFetchTask start(@NonNull String url, @NonNull Callback callback) {
        future = executor.submit(() -> {
            Result result = new Result(fetchName(url));
            // Checked again inside the post, because cancel may come after posting but before the
            // message runs.
            if (!cancelled) {
                mainHandler.post(() -> {
                    if (!cancelled) {
                        callback.onResult(result);
                    }
                });
            }
        });
        return this;
    }

    public void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }

    @Nullable
    private static String fetchName(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.connect();
            String name = connection.getHeaderField("icy-name");
            // Any failure, a timeout after 10 s, or a missing header yields null, so the callback
            // gets a Result whose name is null.
            return name != null ? name.trim() : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
