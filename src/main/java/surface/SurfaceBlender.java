package surface;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.android.material.color.MaterialColors;

/**
 * Lays the theme's colorPrimary over a surface colour at a given opacity (the tonal surfaces of
 * Material 3).
 */
public class SurfaceBlender {

    private final int primaryColor;

    public SurfaceBlender(@NonNull Context context) {
        primaryColor = MaterialColors.getColor(context, androidx.appcompat.R.attr.colorPrimary, 0);
    }

    @ColorInt
    public int blend(@ColorInt int surfaceColor, float opacityPercent) {
        return MaterialColors.layer(surfaceColor, primaryColor, opacityPercent / 100f);
    }
}
