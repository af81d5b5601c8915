/*
 * Draws a flat horizontal bar. The filled part runs from the left padding to the progress position
 * in progressBgColor. The rest of the bar and both padding zones use the edge color, with divider
 * lines at the padding edges. In right-to-left layouts the whole view is rotated 180 degrees so
 * the fill grows from the right. The max and progress setters redraw the bar.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.R;

public class SimpleProgress extends View {

    private int max;
    private int progress;

    private int leftPadding = 0;
    private int rightPadding = 0;
    private int progressBgColor;

    private Paint edgePaint;
    private Paint dividerPaint;
    private Paint progressPaint;

    private int dividerWidth = 0;

    private boolean rtl = false;

    public SimpleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleProgress);

            // Without attributes, max and progress stay at 0, so no fill is drawn.
            max = a.getInt(R.styleable.SimpleProgress_max, 0);
            progress = a.getInt(R.styleable.SimpleProgress_progress, 0);

            leftPadding = a.getDimensionPixelSize(R.styleable.SimpleProgress_leftPadding, 0);
            rightPadding = a.getDimensionPixelSize(R.styleable.SimpleProgress_rightPadding, 0);
            dividerWidth = a.getDimensionPixelSize(R.styleable.SimpleProgress_dividerWidth, 0);

            // The fill defaults to the same transparent_darker40 color as the edges when
            // bgProgressColor is not set.
            progressBgColor = a.getColor(R.styleable.SimpleProgress_bgProgressColor, ContextCompat.getColor(getContext(), R.color.transparent_darker40));

            a.recycle();
        } else {
            progressBgColor = ContextCompat.getColor(getContext(), R.color.transparent_darker40);
        }

        progressPaint = new Paint();
        progressPaint.setColor(progressBgColor);

        edgePaint = new Paint();
        edgePaint.setColor(ContextCompat.getColor(getContext(), R.color.transparent_darker40));

        dividerPaint = new Paint();
        dividerPaint.setColor(0xFF555555);
        // The divider width comes from an attribute; 0 makes the divider a one-pixel hairline.
        dividerPaint.setStrokeWidth(dividerWidth);

        // Rotating the view mirrors both the fill direction and the left and right padding zones.
        rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (rtl) {
            setRotation(180);
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the direction on every configuration change and clears the rotation again for
        // left-to-right.
        rtl = newConfig.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        setRotation(rtl ? 180 : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layout preview uses the measured size in place of the laid-out size.
        int width = isInEditMode() ? getMeasuredWidth() : getWidth();
        int height = isInEditMode() ? getMeasuredHeight() : getHeight();
        // A max below 1 is treated as 1, which avoids dividing by zero. For example, a width of
        // 300 with paddings 20 and 30 and a max of 5 gives a step of 50; progress 2 puts the end
        // of the fill at 120.
        float stepWidth = (width - rightPadding - leftPadding) / Math.max(getMax(), 1f);
        float endPadding = leftPadding + stepWidth * getProgress();

        canvas.drawRect(leftPadding, 0, endPadding, height, progressPaint);
        // The unfilled remainder runs to the start of the right padding.
        canvas.drawRect(endPadding, 0, width - rightPadding, height, edgePaint);

        // The padding zones are drawn only when non-zero, each with a divider line on its inner
        // edge.
        if (leftPadding > 0) {
            canvas.drawRect(0, 0, leftPadding, height, edgePaint);
            canvas.drawLine(leftPadding, 0, leftPadding, height, dividerPaint);
        }

        if (rightPadding > 0) {
            canvas.drawRect(width - rightPadding, 0, width, height, edgePaint);
            canvas.drawLine(width - rightPadding, 0, width - rightPadding, height, dividerPaint);
        }
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressBg(int color) {
        this.progressBgColor = color;
        progressPaint.setColor(color);
        invalidate();
    }

}
