package app.cover;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Null-safe reads of values nested in a JSON object: each name is one level down.
 */
public class JsonUtils {

    @Nullable
    private static JsonElement find(@Nullable JsonObject obj, String... names) {
        JsonElement element = obj;
        for (String name : names) {
            if (element == null || !element.isJsonObject()) return null;
            element = element.getAsJsonObject().get(name);
        }
        return element == null || element.isJsonNull() ? null : element;
    }

    /**
     * True when obj.a.b is absent or JSON null. The last argument is the value a caller would use
     * instead; it doesn't change the answer.
     */
    public static boolean isNull(@Nullable JsonObject obj, String a, String b, @Nullable Object def) {
        return find(obj, a, b) == null;
    }

    /**
     * obj.a.b as a boolean, or def when it is absent or not a boolean.
     */
    public static Boolean getBoolean(@Nullable JsonObject obj, String a, String b, @Nullable Boolean def) {
        JsonElement element = find(obj, a, b);
        try {
            return element != null ? element.getAsBoolean() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    @Nullable
    public static String getString(@Nullable JsonObject obj, String... names) {
        JsonElement element = find(obj, names);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    @Nullable
    public static String getStringDeep(@Nullable JsonObject obj, String a, String b, String c) {
        return getString(obj, a, b, c);
    }
}
