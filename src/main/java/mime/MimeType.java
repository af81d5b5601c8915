/*
 * Holds a media subtype in lower case, so equals and hashCode ignore case. fromContentType takes
 * the subtype out of a header value.
 */
package mime;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * A media type's subtype ("x-mpegurl" of "audio/x-mpegurl"), compared without case.
 */
public final class MimeType {

    private final String subtype;

    private MimeType(@NonNull String subtype) {
        // Locale.ROOT makes the lower-casing the same under any default locale.
        this.subtype = subtype.toLowerCase(Locale.ROOT);
    }

    @NonNull
    public static MimeType forSubtype(@NonNull String subtype) {
        return new MimeType(subtype);
    }

    /**
     * The subtype of a Content-Type header ("audio/x-mpegurl; charset=utf-8"), or null without one.
     */
    @Nullable
    public static MimeType fromContentType(@Nullable String contentType) {
        if (contentType == null) return null;
        // Example: "Audio/X-MPEGURL; charset=utf-8" keeps "Audio/X-MPEGURL", whose subtype becomes
        // "x-mpegurl".
        String type = contentType.split(";")[0].trim();
        int slash = type.indexOf('/');
        // A value with no slash, as in "audio", or with nothing after the slash, as in "audio/",
        // gives null.
        return slash < 0 || slash == type.length() - 1 ? null : new MimeType(type.substring(slash + 1));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MimeType && ((MimeType) o).subtype.equals(subtype);
    }

    @Override
    public int hashCode() {
        return subtype.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return subtype;
    }
}
