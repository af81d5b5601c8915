/*
 * Asks the package manager whether any activity matches an intent, so a caller can check before
 * starting it.
 */
package app.cover;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

/**
 * Whether some activity on the device answers an intent.
 */
public final class IntentResolver {

    private IntentResolver() {
    }

    /**
     * With defaultOnly set, only activities that declare the DEFAULT category count. That is the
     * set startActivity matches for implicit intents.
     */
    public static boolean canResolve(@NonNull Context context, @NonNull Intent intent, boolean defaultOnly) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, defaultOnly ? PackageManager.MATCH_DEFAULT_ONLY : 0)
                .isEmpty();
    }
}
