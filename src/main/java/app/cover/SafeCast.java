package app.cover;

import androidx.annotation.Nullable;

public class SafeCast {

    /**
     * The object as the given type, or null when it is null or of another type.
     */
    @Nullable
    public static <T> T castOrNull(@Nullable Object object, Class<T> type) {
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
