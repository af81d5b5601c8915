/*
 * Single-method contract encoding a value into an untyped context; may throw IOException.
 */
package encoding;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Encoder interface for values.
 */
public interface ValueEncoder<T> {
    void encode(@NonNull Object value, @NonNull Object objectEncoderContext)
            throws IOException;
}
