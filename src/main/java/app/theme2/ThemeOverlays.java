/*
 * Applies a theme overlay style with force, so its values override existing ones, to the given
 * context's theme. For an Activity it also applies the overlay to the theme of the decor view's
 * context, which can be a separate Theme object. getActivityTheme returns null when the window,
 * decor view or its context is absent, and then only the context theme changes.
 */
package app.theme2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

public final class ThemeOverlays {

    public static void applyThemeOverlay(@NonNull Context context, @StyleRes int themeOverlayResId) {
        context.getTheme().applyStyle(themeOverlayResId, /* force= */ true);

        if (!(context instanceof Activity)) {
            return;
        }

        Resources.Theme applicationTheme = getActivityTheme((Activity) context);
        if (applicationTheme != null) {
            applicationTheme.applyStyle(themeOverlayResId, /* force= */ true);
        }
    }

    @Nullable
    private static Resources.Theme getActivityTheme(@NonNull Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return null;
        }

        // peekDecorView returns null instead of creating the decor view, so the overlay never
        // forces the window to build its views early.
        View contentView = window.peekDecorView();
        if (contentView == null) {
            return null;
        }

        Context contextThemeWrapper = contentView.getContext();
        if (contextThemeWrapper == null) {
            return null;
        }

        return contextThemeWrapper.getTheme();
    }
}
