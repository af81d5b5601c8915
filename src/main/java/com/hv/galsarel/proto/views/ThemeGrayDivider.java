/*
 * A text view that prepares four border rectangles (top, bottom, left and right), each one density
 * unit thick, and resizes them whenever the view changes size. init builds a red anti-aliased
 * paint, reads the display density and records whether ThemeHelper reports full black mode.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;

import android.graphics.Color;
import app.theme.ThemeHelper;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;



public class ThemeGrayDivider extends AppCompatTextView {

    private float density = 0.0f;
    private RectF topBorder;
    private RectF leftBorder;
    private RectF rightBorder;
    private RectF bottomBorder;
    private Paint borderPaint;

    private boolean visibleBorders;

    public ThemeGrayDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.RED);
        topBorder = new RectF(0,0,0,0);
        bottomBorder = new RectF(0,0,0,0);
        leftBorder = new RectF(0,0,0,0);
        rightBorder = new RectF(0,0,0,0);

        density = getContext().getResources().getDisplayMetrics().density;

        // Flag from ThemeHelper for whether the theme is in full black mode.
        visibleBorders = ThemeHelper.isFullBlackMode(context);
        applyTheme();
    }

    public void applyTheme() {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The border thickness equals density, which is 1 dp; at density 3, a 300 by 90 view gets
        // a bottom strip from 87 to 90.
        float borderSize = this.density;

        topBorder.top = 0;
        topBorder.left = 0;
        topBorder.right = w;
        topBorder.bottom = 0 + borderSize;

        bottomBorder.top = h - borderSize;
        bottomBorder.left = 0;
        bottomBorder.right = w;
        bottomBorder.bottom = h;

        leftBorder.top = 0;
        leftBorder.left = 0;
        leftBorder.right = borderSize;
        leftBorder.bottom = h;

        rightBorder.top = 0;
        rightBorder.left = w - borderSize;
        rightBorder.right = w;
        rightBorder.bottom = h;
    }
}
