/*
 * Keeps one process-wide Config, built by ConfigFactory on first request or when a refresh is
 * asked for, and returns it directly or hands it to a callback from a background thread.
 */
package app.playservices;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConfigManager {

    private static Config cached;

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Synchronized on the class so that two threads cannot build or swap the cache at the same
     * moment; refresh true always replaces it.
     */
    public static synchronized Config get(@NonNull Context context, boolean refresh) {
        if (refresh || cached == null) {
            cached = new ConfigFactory().create(context);
        }

        return cached;
    }

    public static void loadAsync(@NonNull Context context, @Nullable Callback callback) {
        refreshAsync(context, callback, false);
    }

    /**
     * The callback runs on a pool thread, and a null callback only fills the cache.
     */
    public static void refreshAsync(@NonNull Context context, @Nullable Callback callback, boolean refresh) {
        executor.execute(() -> {
            Config config = get(context, refresh);
            if (callback != null) {
                callback.onResult(config);
            }
        });
    }

    public static class Config {
        public boolean verified = false;
        public boolean active = false;
    }

    public interface Callback {
        void onResult(@NonNull Config config);
    }

}
