/*
 * Picasso transformation that turns a source bitmap into a 48dp round icon. The source is drawn
 * into a 44dp square inset by 2dp. An inverse circle is then cleared with a CLEAR xfermode,
 * leaving only a disc of radius 22dp. Paints, path and bounds are created on first use and reused.
 * The source is recycled on success, and any exception yields null.
 */
package app.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

import java.io.File;

public class ShortcutTransform implements Transformation {

    private final float density;

    private Paint bitmapPaint;
    private Paint clearPaint;
    private Path clipPath;
    private RectF bounds;

    File cacheDir;

    public ShortcutTransform(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        cacheDir = context.getCacheDir();
    }

    public int dpToPx(float dps) {
        // Rounds up, so 48dp at density 1.33 gives ceil(63.84) = 64 px; zero dp short-circuits to
        // 0.
        return dps != 0 ? (int) Math.ceil(density * dps) : 0;
    }

    @Override
    public String key() {
        return "shortcut_transform";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (source == null) {
            return null;
        }

        try {
            int targetWidth = dpToPx(48);
            int targetHeight = targetWidth;

            Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetBitmap);

            // Drawing objects are built once per instance, and the path keeps the 48dp size
            // computed here, which stays valid because density is fixed at construction.
            if (bitmapPaint == null) {
                bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                bounds = new RectF();
                clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                clipPath = new Path();
                // Inverse circle: clears everything outside the round icon
                clipPath.addCircle(targetWidth / 2f, targetHeight / 2f, (targetWidth / 2f) - dpToPx(2), Path.Direction.CW);
                clipPath.toggleInverseFillType();
            }
            // Source is scaled into the 2dp to 46dp square, which the circle's edge (centre 24dp,
            // radius 24dp minus 2dp) matches exactly.
            bounds.set(dpToPx(2), dpToPx(2), dpToPx(46), dpToPx(46));
            canvas.drawBitmap(source, null, bounds, bitmapPaint);
            canvas.drawPath(clipPath, clearPaint);
            try {
                // Detaches the finished bitmap from the canvas; a failure here is ignored because
                // the icon is already drawn.
                canvas.setBitmap(null);
            } catch (Exception ignored) {
            }

            // Picasso expects a transformation to recycle the source when it returns a new bitmap.
            source.recycle();

            return targetBitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
