/*
 * A two-layer drawable that draws both layers' bitmaps centred in its bounds, rotated by mRotation
 * degrees and cross-faded from the first to the second as the rotation rises. Both constructor
 * arguments must be BitmapDrawable instances, or the casts throw ClassCastException.
 */
package com.hv.galsarel.proto.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class RotatingDrawable extends LayerDrawable {

    /**
     * Converts degrees to alpha so that 0 degrees gives 0 and 360 gives 255.
     */
    private final float step = 255f / 360f;

    private float mRotation;
    private Bitmap mBitmap;
    private Bitmap mBitmap2;
    private Paint mPaint;
    private Paint mPaint2;

    public RotatingDrawable(Drawable drawable1, Drawable drawable2) {
        super(new Drawable[]{drawable1, drawable2});
        mBitmap = ((BitmapDrawable) drawable1).getBitmap();
        mBitmap2 = ((BitmapDrawable) drawable2).getBitmap();
        mPaint = new Paint();
        mPaint2 = new Paint();
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(mRotation, getBounds().centerX(), getBounds().centerY());
        // At 180 degrees the first bitmap gets alpha 255 - 127 = 128 and the second gets 127; the
        // full fade spans 0 to 360 degrees.
        mPaint.setAlpha(255 - (int) (mRotation * step));
        mPaint2.setAlpha((int) (mRotation * step));
        canvas.drawBitmap(mBitmap, getBounds().centerX() - mBitmap.getWidth() / 2, getBounds().centerY() - mBitmap.getHeight() / 2, mPaint);
        canvas.drawBitmap(mBitmap2, getBounds().centerX() - mBitmap2.getWidth() / 2, getBounds().centerY() - mBitmap2.getHeight() / 2, mPaint2);
        canvas.restore();
    }
}
