/*
 * Draws two concentric circles over an image. The outer circle uses a 1 px stroke and the inner
 * one a 1dp stroke, both in a color chosen from the theme mode, and the pair can be hidden with
 * setRingVisible.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.hv.galsarel.R;

import app.theme.ThemeHelper;
import com.hv.galsarel.proto.prefs.PrefKeys;

public class ImageViewWithRing extends AppCompatImageView {

    private Paint innerRingPaint;
    private Paint outerRingPaint;

    private float density = 0;
    private boolean ringVisible = true;

    public ImageViewWithRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        density = context.getResources().getDisplayMetrics().density;

        int color;
        // Uses ring_black only under the THEME_BG_BLACK mode; every other mode uses ring_white.
        if (ThemeHelper.getThemeMode(context) != PrefKeys.THEME_BG_BLACK) {
            color = ContextCompat.getColor(context, R.color.ring_white);
        } else {
            color = ContextCompat.getColor(context, R.color.ring_black);
        }

        innerRingPaint = new Paint();
        innerRingPaint.setColor(color);
        innerRingPaint.setAntiAlias(true);
        innerRingPaint.setStyle(Paint.Style.STROKE);
        // A stroke width equal to density gives a 1dp line, for example 2 px at density 2.
        innerRingPaint.setStrokeWidth(density);

        outerRingPaint = new Paint();
        outerRingPaint.setColor(color);
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setStrokeWidth(1);

        // Insets the image by 1dp so it sits inside the rings.
        if (density > 0) {
            int p = (int) (1f * density);
            setPadding(p, p, p, p);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ringVisible) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            int centerX = width / 2;
            int centerY = height / 2;

            // The outer radius is half the height. The inner radius is pulled in by half a dp: for
            // a height of 96 at density 2, the inner circle has radius 47 and a 2 px stroke
            // spanning 46 to 48.
            canvas.drawCircle(centerX, centerY, centerY, outerRingPaint);
            canvas.drawCircle(centerX, centerY, centerY - density / 2, innerRingPaint);
        }
    }

    public void setRingVisible(boolean value) {
        ringVisible = value;
        invalidate();
    }
}
