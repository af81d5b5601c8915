/*
 * Contract for a view-like target: padding, background drawable and enabled state.
 */
package shadow;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public interface ShadowHost {
    void setPadding(int l, int t, int r, int b);

    void setBackground(@Nullable Drawable drawable);

    boolean isEnabled();
}
