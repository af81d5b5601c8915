package performance;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import logging.DebugLog;

/**
 * Times named sections of the app's start: begin starts a clock for each name of a group, finish
 * stops it and writes the elapsed time to the debug log; a name also serves as a marker (has).
 */
public class PerformanceTracer {
    private static final PerformanceTracer INSTANCE = new PerformanceTracer();

    private final Map<String, Long> started = new HashMap<>();

    public static PerformanceTracer get() {
        return INSTANCE;
    }

    private static String key(String group, String name) {
        return group + "/" + name;
    }

    public synchronized PerformanceTracer begin(@NonNull String group, @NonNull String... names) {
        long now = SystemClock.elapsedRealtime();
        for (String name : names) {
            started.put(key(group, name), now);
        }
        return this;
    }

    public synchronized boolean has(@NonNull String group, @NonNull String name) {
        return started.containsKey(key(group, name));
    }

    public synchronized PerformanceTracer remove(@NonNull String group, @NonNull String name) {
        started.remove(key(group, name));
        return this;
    }

    public synchronized PerformanceTracer finish(@NonNull String group, @NonNull String name) {
        Long start = started.remove(key(group, name));
        if (start != null) {
            trace(group, name, start);
        }
        return this;
    }

    public PerformanceTracer mark(@NonNull String group, @NonNull String name) {
        DebugLog.debug(group + ": " + name + " at " + SystemClock.elapsedRealtime() + "ms");
        return this;
    }

    public PerformanceTracer trace(@NonNull String group, @NonNull String name, long start) {
        DebugLog.debug(group + ": " + name + " took " + (SystemClock.elapsedRealtime() - start) + "ms");
        return this;
    }
}
