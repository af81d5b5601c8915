/*
 * Picasso transformation that resizes to a fixed size, using the blur scaler when deepScale is set
 * and the plain scaler otherwise. transform tries scaleRs with the provider's RenderScript first.
 * If that throws or returns null, it falls back to scale. The input is recycled only when recycle
 * is set and a different bitmap came back.
 */
package app.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RenderScript;

import androidx.annotation.NonNull;

import com.squareup.picasso.Transformation;

public class ResizeTransform implements Transformation {

    private final int size;
    private final RenderScriptProvider provider;
    private final BitmapScaler scaler;
    /**
     * When true, the source is recycled after a distinct result is produced.
     */
    private final boolean recycle;

    public ResizeTransform(
            @NonNull RenderScriptProvider provider,
            @NonNull Context context,
            int size,
            boolean recycle,
            boolean deepScale
    ) {
        this.provider = provider;
        this.size = size;
        this.recycle = recycle;
        this.scaler = deepScale ? new BlurScaler() : new PlainScaler();
    }

    @Override
    public String key() {
        // The key holds the size and marks blurred results apart from plain ones.
        return "ResizeTransformation-" + size + (scaler instanceof BlurScaler ? "-deep" : "");
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap result = null;
        try {
            // getRenderScript is called on every transform, and an exception from it or from
            // scaleRs leads to the fallback below. Both scaler paths can reach BitmapScaler.scale,
            // which recycles the source itself whenever it returns a new bitmap, whatever the
            // recycle flag is.
            result = scaler.scaleRs(provider.getRenderScript(), bitmap, size);
            if (recycle && result != null && result != bitmap) {
                bitmap.recycle();
            }
        } catch (Exception ignored) {
        }
        // A null here means scaleRs threw or returned null.
        if (result == null) {
            result = scaler.scale(bitmap, size);
            if (recycle && result != bitmap) {
                bitmap.recycle();
            }
        }
        return result;
    }

    /**
     * Supplies the RenderScript passed to scaleRs, fetched anew on each transform.
     */
    public interface RenderScriptProvider {
        RenderScript getRenderScript();
    }

}
