/*
 * Scaler that ignores RenderScript and always delegates to BitmapScaler.scale, so rs may be null.
 */
package app.transform;

import android.graphics.Bitmap;
import android.renderscript.RenderScript;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PlainScaler extends BitmapScaler {

    @Override
    public Bitmap scaleRs(@Nullable RenderScript rs, @NonNull Bitmap bitmap, int size) {
        return scale(bitmap, size);
    }

}
