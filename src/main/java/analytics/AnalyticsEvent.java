/*
 * Holds an event's name and its properties in insertion order. The put and remove methods return
 * the same event, so calls can chain. getProperties returns the backing map itself, so changes
 * made through it show in later reads.
 */
package analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named event with its properties, sent to the registered providers by
 * app.log.Logger.dispatchMessage.
 */
public class AnalyticsEvent {
    private final String name;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public AnalyticsEvent(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Nullable
    public Object getProperty(@NonNull String key) {
        return properties.get(key);
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        Object value = properties.get(key);
        // A stored null and a missing key both give defaultValue; any other value is turned to
        // text, so a property put as 3 reads back as "3".
        return value != null ? value.toString() : defaultValue;
    }

    public AnalyticsEvent putProperty(@NonNull String key, @Nullable Object value) {
        properties.put(key, value);
        return this;
    }

    public AnalyticsEvent putProperties(@Nullable Map<String, Object> values) {
        if (values != null) {
            properties.putAll(values);
        }
        return this;
    }

    public AnalyticsEvent removeProperty(@NonNull String key) {
        properties.remove(key);
        return this;
    }
}
