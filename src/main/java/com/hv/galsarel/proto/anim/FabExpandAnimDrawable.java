/*
 * A drawable that cross-fades a "more" icon into a "close" icon as progress goes from 0 to 1,
 * spinning the close icon one full turn around its centre. Progress changes only through the
 * PROGRESS property, which an ObjectAnimator from getPausePlayAnimator drives; each setProgress
 * call invalidates the drawable so draw repaints. The animator's direction depends on mIsPlay,
 * which flips when an animation ends, so successive animators alternate between expanding and
 * collapsing.
 */
package com.hv.galsarel.proto.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;

import com.hv.galsarel.R;

public class FabExpandAnimDrawable extends Drawable {

    /**
     * Lets ObjectAnimator reach the private getProgress and setProgress without reflection on
     * public methods.
     */
    private static final Property<FabExpandAnimDrawable, Float> PROGRESS = new Property<FabExpandAnimDrawable, Float>(Float.class, "progress") {
        @Override
        public Float get(FabExpandAnimDrawable object) {
            return object.getProgress();
        }

        @Override
        public void set(FabExpandAnimDrawable object, Float value) {
            object.setProgress(value);
        }


    };

    private float mProgress;

    private final RectF mBounds = new RectF();
    private float mWidth;
    private float mHeight;
    private Bitmap mBitmapMore;
    private Bitmap mBitmapClose;
    private Paint mPaint;

    /**
     * False means the drawable sits at progress 0 and the next animator runs forward; true means
     * it sits at 1 and runs back.
     */
    private boolean mIsPlay;

    public FabExpandAnimDrawable(Resources resources) {
        mBitmapMore = BitmapFactory.decodeResource(resources, R.drawable.ic_more_horiz_white_24dp);
        mBitmapClose = BitmapFactory.decodeResource(resources, R.drawable.ic_close_white_24dp);
        mPaint = new Paint();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mBounds.set(bounds);
        mWidth = mBounds.width();
        mHeight = mBounds.height();
    }

    private void setProgress(float progress) {
        mProgress = progress;
        invalidateSelf();
    }

    private float getProgress() {
        return mProgress;
    }

    public Animator getPausePlayAnimator() {
        // With mIsPlay false the animator goes from 0 to 1; with true, from 1 to 0.
        Animator anim = ObjectAnimator.ofFloat(this, PROGRESS, mIsPlay ? 1f : 0f, !mIsPlay ? 1f : 0f);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Flipped only at the end, so an animator created before the current one finishes
                // runs in the same direction again.
                mIsPlay = !mIsPlay;
            }
        });
        return anim;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Centres using the canvas size and the more icon's size, and the close icon is drawn at
        // the same top-left point.
        int x = canvas.getWidth() / 2 - mBitmapMore.getWidth() / 2;
        int y = canvas.getHeight() / 2 - mBitmapMore.getHeight() / 2;
        // At progress 0.25 the more icon gets alpha 255 - 63 = 192, the close icon gets 63 and is
        // rotated 90 degrees.
        mPaint.setAlpha(255 - (int) (mProgress * 255));
        canvas.drawBitmap(mBitmapMore, x, y, mPaint);
        canvas.rotate(360 * mProgress, x + mBitmapClose.getWidth() / 2, y + mBitmapClose.getHeight() / 2);
        mPaint.setAlpha((int) (mProgress * 255));
        canvas.drawBitmap(mBitmapClose, x, y, mPaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

}
