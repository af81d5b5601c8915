/*
 * Single-method contract: encode an object into an untyped context; may throw IOException.
 */
package encoding;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Encoder interface for object values.
 */
public interface ObjectEncoder<T> {
    void encode(@NonNull Object obj, @NonNull Object objectEncoderContext)
            throws IOException;
}
