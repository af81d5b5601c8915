/*
 * Reports success with an optional error message, plus a separate finished signal.
 */
package auth;

import androidx.annotation.Nullable;

public interface AuthListener {
    void onResult(boolean success, @Nullable String errorMessage);

    void onFinished();
}
