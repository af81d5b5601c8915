/*
 * Downscales a bitmap with RenderScript by blurring it at full size and then bicubic-resizing the
 * blurred data. The blur radius grows with the reduction factor. The width becomes the given size
 * and the height keeps the source aspect ratio. If any step throws, it falls back to
 * BitmapScaler.scale, which gives a stretched square.
 */
package app.transform;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.Type;

import androidx.annotation.NonNull;

public class BlurScaler extends BitmapScaler {

    @Override
    public Bitmap scaleRs(@NonNull RenderScript rs, @NonNull Bitmap bitmap, int size) {
        try {
            Bitmap.Config bitmapConfig = bitmap.getConfig();

            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();

            int width = size;
            // Height keeps the aspect ratio: an 800x400 source with size 200 gives 200 / 2.0 =
            // 100.
            int height = (int) (width / (originalWidth / (float) originalHeight));

            float bitmapScale = originalWidth / (float) width;
            // Radius follows the downscale factor: 800 wide to 200 gives scale 4, then 4/π·2.5 ≈
            // 3.18, and minus 1.5 ≈ 1.68. It is then clamped into ScriptIntrinsicBlur's accepted
            // range above 0 and up to 25.
            float blurRadius = (bitmapScale / (float) Math.PI) * 2.5f;
            blurRadius = Math.max(0.0001f, blurRadius - 1.5f);
            blurRadius = Math.min(25, blurRadius);

            // RS allocation
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            // Output takes the input's type, so it has the source dimensions and the blur runs
            // before any resizing.
            Allocation output = Allocation.createTyped(rs, input.getType());

            // blur
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, input.getElement());
            blur.setRadius(blurRadius);
            blur.setInput(input);
            blur.forEach(output);
            // Input and the blur script are destroyed once the blurred data sits in output, which
            // must live on as the resize input.
            input.destroy();
            blur.destroy();

            // result bitmap
            Bitmap result = Bitmap.createBitmap(width, height, bitmapConfig);

            // result allocation
            Allocation resultInput = Allocation.createTyped(rs, Type.createXY(rs, output.getElement(), width, height));

            // resize
            ScriptIntrinsicResize mEmitBitmapResize = ScriptIntrinsicResize.create(rs);
            mEmitBitmapResize.setInput(output);
            mEmitBitmapResize.forEach_bicubic(resultInput);
            // copyTo needs result to match resultInput's size, and both take their size from width
            // and height.
            resultInput.copyTo(result);
            output.destroy();
            resultInput.destroy();
            mEmitBitmapResize.destroy();

            return result;
        } catch (Exception e) {
            // Something goes wrong, use normal scaling
            return scale(bitmap, size);
        }
    }

}
