package surface;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.android.material.color.MaterialColors;

/**
 * The tonal surface colours of Material 3 by elevation (0, 1, 3, 6, 8, 12 dp): colorSurface with
 * colorPrimary laid over it at (4.5 ln(elevation + 1) + 2) percent.
 */
public enum SurfaceLevel {
    SURFACE_0(0), SURFACE_1(1), SURFACE_2(3), SURFACE_3(6), SURFACE_4(8), SURFACE_5(12);

    private final int elevationDp;

    SurfaceLevel(int elevationDp) {
        this.elevationDp = elevationDp;
    }

    @ColorInt
    public int getColor(@NonNull Context context) {
        int surface = MaterialColors.getColor(context, com.google.android.material.R.attr.colorSurface, 0);
        if (elevationDp == 0) {
            return surface;
        }
        return new SurfaceBlender(context).blend(surface, (float) (4.5 * Math.log(elevationDp + 1) + 2));
    }
}
