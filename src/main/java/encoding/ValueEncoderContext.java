/*
 * Accepts a nullable string or a boolean; each call returns a context, so calls can chain.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface ValueEncoderContext {

  @NonNull
  ValueEncoderContext addString(@Nullable String value) throws IOException;

  @NonNull
  ValueEncoderContext addBoolean(boolean value) throws IOException;
}
