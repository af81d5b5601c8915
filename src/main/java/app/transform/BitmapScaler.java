/*
 * Base for bitmap scalers. scale draws a bitmap onto a new square ARGB_8888 bitmap, stretching
 * each axis to the target size. Subclasses implement scaleRs, which may use RenderScript and can
 * fall back to scale.
 */
package app.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.renderscript.RenderScript;

import androidx.annotation.NonNull;

public abstract class BitmapScaler {

    public Bitmap scale(@NonNull Bitmap bitmap, int size) {
        Bitmap result;
        try {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // Each axis gets its own ratio, so a 200x100 source scaled to 50 uses 0.25 and 0.5 and
            // fills the whole square without keeping the aspect ratio.
            float ratioX = size / (float) bitmap.getWidth();
            float ratioY = size / (float) bitmap.getHeight();
            Matrix m = new Matrix();
            m.setScale(ratioX, ratioY, 0, 0);
            Canvas canvas = new Canvas(result);
            canvas.setMatrix(m);
            final int flags = Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG;
            Paint paint = new Paint(flags);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, 0, 0, paint);
        } catch (Exception ignored) {
            result = null;
        }
        // When a new bitmap was produced the source is recycled, so callers must not reuse the
        // source after that.
        if (result != null && result != bitmap) {
            try {
                bitmap.recycle();
            } catch (Exception ignored) {
            }
        }

        // On failure the source is returned if it is still usable; otherwise the null result is
        // returned.
        return result == null && !bitmap.isRecycled() ? bitmap : result;
    }

    abstract Bitmap scaleRs(@NonNull RenderScript rs, @NonNull Bitmap bitmap, int size);

}
