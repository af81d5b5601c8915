package app.attrs;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Reads theme attributes of a context's theme.
 */
public final class ThemeAttrs {

    private ThemeAttrs() {
    }

    /**
     * The attribute's value, or null when the theme does not define it.
     */
    @Nullable
    public static TypedValue resolveAttr(@NonNull Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        return context.getTheme().resolveAttribute(attr, typedValue, true) ? typedValue : null;
    }

    /**
     * The attribute's value; a theme without it is an error naming who asked (name).
     */
    @NonNull
    public static TypedValue resolveNamedAttr(@NonNull Context context, int attr, String name) {
        TypedValue typedValue = resolveAttr(context, attr);
        if (typedValue == null) {
            throw new IllegalArgumentException(name + " requires a value for the "
                    + context.getResources().getResourceName(attr) + " attribute in its theme.");
        }
        return typedValue;
    }

    @NonNull
    public static TypedValue resolveViewAttr(@NonNull View view, int attr) {
        return resolveNamedAttr(view.getContext(), attr, view.getClass().getCanonicalName());
    }

    public static boolean getBoolean(@NonNull Context context, int attr, boolean defaultValue) {
        TypedValue typedValue = resolveAttr(context, attr);
        return typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN
                ? typedValue.data != 0 : defaultValue;
    }
}
