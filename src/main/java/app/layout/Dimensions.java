/*
 * Reads optional width and height numbers from a JSON object. Parsing is reached either through
 * the Companion singleton or through the parser reference, which points at the same method.
 */
package app.layout;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A feed item's size in dp from its "width" and "height" values; either may be missing.
 */
public class Dimensions {

    public Float width;
    public Float height;

    public interface Parser {
        @Nullable
        Dimensions parse(@Nullable JsonObject json);
    }

    public static final Companion Companion = new Companion();

    /**
     * Companion is initialised earlier in textual order, so this bound method reference gets a
     * non-null receiver.
     */
    public static final Parser parser = Companion::fromJson;

    public static final class Companion {

        private Companion() {
        }

        /**
         * Null when the object has neither value.
         */
        @Nullable
        public Dimensions fromJson(@Nullable JsonObject json) {
            if (json == null) return null;
            Float width = read(json, "width");
            Float height = read(json, "height");
            // An object with neither value gives null instead of an empty instance; for example,
            // {"width":"12"} gives null.
            if (width == null && height == null) return null;
            Dimensions dimensions = new Dimensions();
            dimensions.width = width;
            dimensions.height = height;
            return dimensions;
        }

        @Nullable
        private static Float read(JsonObject json, String key) {
            JsonElement value = json.get(key);
            // The isNumber check rejects numeric strings, so "12" reads as null while 12 reads as
            // 12.0.
            return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsFloat() : null;
        }
    }
}
