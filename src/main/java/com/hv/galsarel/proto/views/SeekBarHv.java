/*
 * A seek bar with a SeekBarThumbDrawable thumb whose color, size and optional icon come from XML
 * attributes. The icon is tinted through the theme attribute seekBarThumbIconColor, and
 * refreshThumbDrawable rebuilds it. The thumb follows the view's drawable state and is sized to
 * the view height on layout. updateProgress applies max and progress at once and again after a
 * post. Debug builds outline the view with a dashed rectangle.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.hv.galsarel.AppBuildConfig;
import com.hv.galsarel.R;

import app.theme.ThemeHelper;

public class SeekBarHv extends AppCompatSeekBar {

    private Paint dashPaint;
    private SeekBarThumbDrawable thumb;

    private int thumbColor = Color.WHITE;
    private int thumbResId = 0;
    /**
     * The thumb size is in pixels; 10 is used when the attribute is absent.
     */
    private int thumbSize = 10;

    public SeekBarHv(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        Drawable thumbDrawable = null;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarHv);

            thumbColor = a.getColor(R.styleable.SeekBarHv_thumbColor, Color.WHITE);
            thumbSize = a.getDimensionPixelSize(R.styleable.SeekBarHv_thumbSize, thumbSize);
            thumbResId = a.getResourceId(R.styleable.SeekBarHv_thumb, 0);

            // An icon is built only when a thumb resource is given. Its tint is resolved from the
            // theme attribute to a color resource first.
            if (thumbResId > 0) {
                int iconColorRes = ThemeHelper.getThemeResourceId(getContext(), R.attr.seekBarThumbIconColor);
                int iconColor = ContextCompat.getColor(getContext(), iconColorRes);
                thumbDrawable = ThemeHelper.getTintedDrawable(getContext(), thumbResId, iconColor);
            }

            a.recycle();
        }

        thumb = new SeekBarThumbDrawable(getContext());
        thumb.setColor(thumbColor);
        thumb.setSize(thumbSize);
        thumb.setIcon(thumbDrawable);
        // Lets invalidations from the thumb drawable redraw this view.
        thumb.setCallback(this);
        setThumb(thumb);

        // dashPaint exists only in debug builds; draw() uses it under the same flag.
        if (AppBuildConfig.DEBUG) {
            dashPaint = new Paint();
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setColor(0xAAFF0000);
            dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        }
    }

    /**
     * Progress goes to 0 first, then the max is set, then the real progress, so the final progress
     * is applied against the new max. For example, max 50 with progress 40 after a previous max of
     * 100.
     */
    private void applyProgress(int max, int progress) {
        setProgress(0);
        setMax(max);
        setProgress(progress);
    }

    public void updateProgress(int progress, int max) {
        // A negative max keeps the current max. For example, updateProgress(30, -1) with a max of
        // 100 runs applyProgress(100, 30).
        int maxValue = max < 0 ? getMax() : max;
        Runnable refresh = () -> applyProgress(maxValue, progress);
        refresh.run();
        // The same update runs right away and once more from the message queue after the current
        // work finishes.
        post(refresh);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (AppBuildConfig.DEBUG) {
            canvas.drawRect(0, 0, getMeasuredWidth() - 1, getMeasuredHeight() - 1, dashPaint);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Copies pressed, focused and similar states onto the thumb so it can change its look.
        thumb.setState(getDrawableState());
    }

    public void refreshThumbDrawable() {
        // Does nothing when no thumb resource was set in XML.
        if (thumbResId > 0) {
            int iconColorRes = ThemeHelper.getThemeResourceId(getContext(), R.attr.seekBarThumbIconColor);
            int iconColor = ContextCompat.getColor(getContext(), iconColorRes);
            Drawable thumbDrawable = ThemeHelper.getTintedDrawable(getContext(), thumbResId, iconColor);

            thumb.setIcon(thumbDrawable);
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            final int height = bottom - top;
            // The thumb becomes a square whose side is the view height, anchored at the origin; a
            // height of 48 gives 48x48. This runs only when the layout changed.
            thumb.setBounds(0, 0, height, height);
        }
    }

    public void setThumbColor(int color) {
        thumb.setColor(color);
    }
}
