package com.hv.galsarel.proto.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;

import androidx.appcompat.widget.AppCompatImageView;

import com.hv.galsarel.R;

import app.theme.ThemeHelper;

/**
 * Image view that draws a ring indicator over the logo while playing, fading it in when playback
 * starts.
 */
public class ImageViewLogo extends AppCompatImageView {

    /**
     * Lets ObjectAnimator drive the private progress field through its getter and setter without
     * reflection.
     */
    private static final Property<ImageViewLogo, Float> PROGRESS_PROPERTY =
            new Property<ImageViewLogo, Float>(Float.class, "progress") {
                @Override
                public Float get(ImageViewLogo object) {
                    return object.getProgress();
                }

                @Override
                public void set(ImageViewLogo object, Float value) {
                    object.setProgress(value);
                }
            };

    float density;

    private int centerX = 0;
    private int centerY = 0;
    private boolean playing = false;
    private boolean useThemeColor = true;
    private int fallbackColor = 0;
    private boolean showBackground = true;

    private float progress;
    private AnimatorSet animationSet;

    /**
     * Only RingIndicator exists, so every drawing path goes through it.
     */
    private Indicator indicator;
    int indicatorColor;

    private interface Indicator {
        void setColor(int color);

        void initialize(Context context, float density, int color);

        void setSize(float size);

        void drawIndicator(Canvas canvas, int x, int y, float alpha);
    }

    /**
     * Draws a single stroked circle whose alpha follows the animation progress.
     */
    private static class RingIndicator implements Indicator {

        private Paint ringPaint;
        private Paint outlinePaint;
        private int color = 0;
        private float strokeWidth;
        private float thinStrokeWidth;
        private float radiusOffset;

        @Override
        public void setColor(int color) {
            this.color = color;
            ringPaint.setColor(color);
        }

        @Override
        public void initialize(Context context, float density, int color) {
            strokeWidth = 2f * density;
            thinStrokeWidth = 1f;

            this.color = color;

            ringPaint = new Paint();
            ringPaint.setAntiAlias(true);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(strokeWidth);
            ringPaint.setColor(this.color);

            outlinePaint = new Paint();
            outlinePaint.setAntiAlias(true);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(thinStrokeWidth);
            outlinePaint.setColor(0x00FF0000);
            // A stroke is centered on its path, so the radius is pulled in by half the stroke
            // width to keep the ring inside the view.
            radiusOffset = strokeWidth / 2;
            applyColor(context);
        }

        @Override
        public void setSize(float size) {

        }

        @Override
        public void drawIndicator(Canvas canvas, int x, int y, float alpha) {
            // Maps progress 0..1 to paint alpha 0..255; for example 0.5 gives 127.
            int colorAlpha = (int) (alpha * 255);
            outlinePaint.setAlpha(colorAlpha);
            ringPaint.setAlpha(colorAlpha);
            // The radius is taken from the vertical center, so the ring fits the view height. For
            // example, with density 2 the stroke is 4px and the offset 2px; height 100 gives
            // center 50 and radius 48.
            canvas.drawCircle(x, y, y - radiusOffset, ringPaint);
        }

        public void applyColor(Context context) {
            ringPaint.setColor(color);
        }
    }

    public ImageViewLogo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @SuppressLint("SwitchIntDef")
    private void initView(Context context, AttributeSet attrs) {
        setScaleType(ScaleType.FIT_XY);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        density = context.getResources().getDisplayMetrics().density;

        indicator = new RingIndicator();
        // The accent color here is replaced by refreshColors below, which also respects
        // useThemeColor.
        indicator.initialize(context, density, ThemeHelper.getPrimaryColor(context));

        if (ThemeHelper.isDarkTheme(context)) {
            indicatorColor = 0xFF555555;
        } else {
            indicatorColor = ThemeHelper.getAttrColor(context, R.attr.tintColorInverse);
        }

        refreshColors(false);

        // 4dp padding keeps the image inside the ring; it is skipped when density is not positive.
        if (density > 0) {
            int p = (int) (4f * density);
            setPadding(p, p, p, p);
        }

        animationSet = getAnimationSet();

        // On KitKat and older this replaces the FIT_XY set above.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setScaleType(ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * A single 200 ms animation of progress from 0 to 1, used as the ring's fade-in.
     */
    @SuppressLint("Recycle")
    private AnimatorSet getAnimationSet() {

        AnimatorSet set;

        set = new AnimatorSet();
        set.playSequentially(
                ObjectAnimator.ofFloat(this, PROGRESS_PROPERTY, 0, 1f).setDuration(200));

        return set;
    }

    private float getProgress() {
        return progress;
    }

    private void setProgress(float progress) {
        this.progress = progress;
        // Redraws on the next animation frame so each animated value is shown.
        postInvalidateOnAnimation();
    }

    public void setPlaying(boolean playing, boolean withAnim) {
        // The fade-in runs only on a change from stopped to playing; repeated calls with true
        // leave a running animation alone.
        boolean startPlaying = playing != this.playing;
        this.playing = playing;
        invalidate();
        if (!playing) {
            // Stopping cancels the fade, and onDraw skips the ring once playing is false.
            animationSet.cancel();
        } else if (startPlaying) {
            if(withAnim) {
                progress = 0;
                invalidate();
                animationSet.start();
            } else {
                // Without animation, the ring is shown at full opacity immediately.
                progress = 1;
                invalidate();
            }
        }
    }

    /**
     * fallbackColor is used only when useThemeColor is false.
     */
    public void setThemeColor(boolean useThemeColor, int fallbackColor) {
        this.useThemeColor = useThemeColor;
        this.fallbackColor = fallbackColor;
        refreshColors(false);
    }

    /**
     * Recomputes the ring and indicator colors and the background from the current theme; pass
     * true to redraw at once.
     */
    public void refreshColors(boolean invalidate) {
        indicator.setColor(useThemeColor ? ThemeHelper.getPrimaryColor(getContext()) : fallbackColor);
        indicatorColor = ThemeHelper.isDarkTheme(getContext()) ? 0xFF555555 : ThemeHelper.getAttrColor(getContext(), R.attr.tintColorInverse);
        updateBackground();
        if (invalidate) {
            invalidate();
        }
    }

    private void updateBackground() {
        if (showBackground) {
            setBackground(ThemeHelper.getTintedDrawable(getContext(), R.drawable.bg_list_item, ThemeHelper.getItemBackgroundColor(getContext())));
        } else {
            setBackground(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring is drawn over the image only while playing.
        if (playing) {
            indicator.drawIndicator(canvas, centerX, centerY, progress);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        centerX = width / 2;
        centerY = height / 2;

        // Uses the measured size, not the layout bounds, for the center point.
        indicator.setSize(width);
    }

    public void setPlayIndicatorVisible(boolean value) {
        this.setPlaying(value, true);
    }

    public void setShowBgColor(boolean value) {
        showBackground = value;
        updateBackground();
    }
}
