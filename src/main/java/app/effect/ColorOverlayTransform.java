/*
 * A Picasso transformation that paints one ARGB colour over a bitmap, blended with the pixels by
 * the colour's alpha.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.squareup.picasso.Transformation;

/**
 * Draws one colour (with its alpha) over a bitmap.
 */
public class ColorOverlayTransform implements Transformation {

    private final int color;

    public ColorOverlayTransform(int color) {
        this.color = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Canvas draws only into mutable bitmaps, so an immutable source is first copied. The
        // source is recycled only when a copy was made, as Picasso expects when a new bitmap is
        // returned.
        Bitmap result = source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(color);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The hex colour in the key gives each colour its own cache entry; for example, 0x80000000
        // gives "overlay_80000000".
        return "overlay_" + Integer.toHexString(color);
    }
}
