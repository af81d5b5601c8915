package encoding;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.Writer;

/**
 * Encoder interface for values encoded parts of the message, it is also responsible to write result
 * to a given {@link Writer}
 */
public interface StreamEncoder {
    /**
     * Both arguments must be non-null. IOExceptions from writing propagate to the caller.
     */
    void encode(@NonNull Object value, @NonNull Writer writer) throws IOException;
}
