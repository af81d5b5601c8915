package app.theme2;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Applies a ThemeConfig to an activity whose base theme is already set.
 */
public final class ThemeApplier {

    private ThemeApplier() {
    }

    public static void apply(@NonNull Activity activity, @NonNull ThemeConfig config) {
        if (config.themeOverlay != 0) {
            ThemeOverlays.applyThemeOverlay(activity, config.themeOverlay);
        }
    }
}
