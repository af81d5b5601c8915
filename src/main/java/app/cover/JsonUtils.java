/*
 * Null-tolerant accessors over Gson trees. The path getters go through find, which walks the key
 * path, and findPrimitive, which rejects arrays and objects, so a value of the wrong shape gives
 * null, 0 or false instead of an exception. No state is kept between calls.
 */
package app.cover;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads values from a Gson JsonObject along a path of keys (null keys are skipped); a missing
 * key, a JSON null or a value of another kind reads as absent.
 */
public class JsonUtils {

    @Nullable
    private static JsonElement find(@Nullable JsonObject object, String... path) {
        // The walk starts at the root, so an empty path returns the object itself, or null when
        // the object is null.
        JsonElement element = object;
        for (String key : path) {
            if (key == null) {
                continue;
            }
            // A non-object partway along ends the walk; for example, path ("a", "b") on {"a":5}
            // returns null instead of throwing.
            if (element == null || !element.isJsonObject()) {
                return null;
            }
            element = element.getAsJsonObject().get(key);
        }
        // A JSON null is folded into Java null, so callers see only one absent case.
        return element == null || element.isJsonNull() ? null : element;
    }

    @Nullable
    private static JsonElement findPrimitive(@Nullable JsonObject object, String... path) {
        JsonElement element = find(object, path);
        return element != null && element.isJsonPrimitive() ? element : null;
    }

    /**
     * Unlike isNull, this checks one key only and counts a key that holds JSON null as present.
     */
    public static boolean has(@Nullable JsonObject object, String key) {
        return object != null && object.has(key);
    }

    public static boolean isNull(@Nullable JsonObject object, String... path) {
        return find(object, path) == null;
    }

    @Nullable
    public static String getString(@Nullable JsonObject object, String... path) {
        JsonElement element = findPrimitive(object, path);
        return element != null ? element.getAsString() : null;
    }

    @Nullable
    public static String getStringDeep(@Nullable JsonObject object, String... path) {
        return getString(object, path);
    }

    @Nullable
    public static Integer getInteger(@Nullable JsonObject object, String... path) {
        JsonElement element = findPrimitive(object, path);
        if (element == null) {
            return null;
        }
        try {
            // Gson's getAsInt truncates a numeric primitive (2.5 gives 2) but parses a string or
            // boolean primitive with Integer.parseInt. So {"n":"12"} gives 12, while "abc" or true
            // throws NumberFormatException and gives null.
            return element.getAsInt();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static int getInt(@Nullable JsonObject object, String... path) {
        Integer value = getInteger(object, path);
        // Absent and unparsable values both read as 0, so callers cannot tell them apart from a
        // real 0.
        return value != null ? value : 0;
    }

    /**
     * Shorthand for the two-key path (child, key).
     */
    public static int getChildInt(@Nullable JsonObject object, String child, String key) {
        return getInt(object, child, key);
    }

    public static boolean getBoolean(@Nullable JsonObject object, String... path) {
        JsonElement element = findPrimitive(object, path);
        // For a non-boolean primitive, Gson parses the value's text, so only the text "true" in
        // any case reads true; for example, the number 1 reads false.
        return element != null && element.getAsBoolean();
    }
}
