/*
 * Draws thin divider strips, each one density unit high, along the top and/or bottom edge of a
 * frame in the theme's divider color. onSizeChanged rebuilds both strip rectangles from the new
 * size. setLines picks which strips onDraw paints and requests a redraw. init turns drawing on,
 * which a FrameLayout otherwise skips.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.theme.ThemeHelper;

public class FrameWithLines extends FrameLayout {

    private final RectF bottomRect = new RectF(0, 0, 0, 0);
    private final RectF topRect = new RectF(0, 0, 0, 0);

    private Paint paint;
    private float density;

    /**
     * Values outside 0 to 3 fall to the default branch and draw nothing.
     */
    private int lines = 0;

    public FrameWithLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ThemeHelper.getDividerColor(context));
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 1 = top line, 2 = bottom line, 3 = both
        switch (lines) {
            case 3:
                canvas.drawRect(bottomRect, paint);
                canvas.drawRect(topRect, paint);
                break;
            case 2:
                canvas.drawRect(bottomRect, paint);
                break;
            case 1:
                canvas.drawRect(topRect, paint);
                break;
            case 0:
            default:
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For h = 100 and density 2, the bottom strip spans y 98 to 100. Until the first size
        // change, both rects stay empty, so drawing them paints nothing.
        bottomRect.top = h - density;
        bottomRect.left = 0;
        bottomRect.right = w;
        bottomRect.bottom = h;

        topRect.top = 0;
        topRect.left = 0;
        topRect.right = w;
        topRect.bottom = density;
    }

    public void setLines(int lines) {
        this.lines = lines;
        invalidate();
    }

}
