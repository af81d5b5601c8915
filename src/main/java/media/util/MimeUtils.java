/*
 * Recognises Ogg content types by exact, case-insensitive comparison; null or empty input gives
 * false.
 */
package media.util;

import androidx.annotation.Nullable;

import java.util.Locale;

public class MimeUtils {

    public static boolean isOggMimeType(@Nullable String contentType) {
        if (contentType != null && contentType.length() > 0) {
            String mime = contentType.toLowerCase(Locale.US);
            // Lowercases with Locale.US so locale-specific case rules do not apply; a value with
            // parameters, such as a codecs suffix, does not match.
            return mime.equals("application/ogg") || mime.equals("audio/ogg");
        }
        return false;
    }
}
