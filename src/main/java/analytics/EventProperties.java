/*
 * Keeps user properties by name in the order each name was first put, and put returns the same
 * object for chaining. getProperties and keySet hand out the backing map and its key view, not
 * copies, so edits through them change this object.
 */
package analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Named values (user properties) that app.log.Logger.dispatchEvent hands to every provider.
 */
public class EventProperties {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public EventProperties() {
    }

    public EventProperties(@NonNull String name, @Nullable Object value) {
        put(name, value);
    }

    public EventProperties put(@NonNull String name, @Nullable Object value) {
        properties.put(name, value);
        return this;
    }

    /**
     * True once any name was put, even when its value is null.
     */
    public boolean hasProperties() {
        return !properties.isEmpty();
    }

    @NonNull
    public Map<String, Object> getProperties() {
        return properties;
    }

    @NonNull
    public Set<String> keySet() {
        return properties.keySet();
    }

    @Nullable
    public Object get(@NonNull String name) {
        return properties.get(name);
    }

    @Nullable
    public Object getProperty(@NonNull String name) {
        return properties.get(name);
    }

    @Nullable
    public String getString(@NonNull String name, @Nullable String defaultValue) {
        Object value = properties.get(name);
        // As with get, a null value counts as missing: after put("a", null), getString("a",
        // "none") gives "none".
        return value != null ? value.toString() : defaultValue;
    }
}
