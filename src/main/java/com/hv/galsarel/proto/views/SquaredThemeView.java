/*
 * Draws one filled rounded rectangle whose colour comes from the current theme or from a layout
 * attribute. The constructor reads the XML attributes once. It picks one of five theme colours by
 * a mode number, lets an explicit colour attribute override that choice, and builds the paint.
 * onLayout then stretches the drawing rectangle to the view's size. onDraw paints it with the
 * configured corner radius, which setRadius can change later.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hv.galsarel.R;

public class SquaredThemeView extends View {
    private Paint paint;

    private RectF bounds;
    private float radius = 0.0f;
    private int colorMode = 0;
    private int color = 0;

    public SquaredThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {

        // Boxed so that a missing colour attribute (null) can be told apart from a given colour
        // that happens to be 0.
        Integer overrideColor = null;

        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SquaredThemeView);
            colorMode = styledAttrs.getInt(R.styleable.SquaredThemeView_stw_colorSwitch, 0);
            radius = styledAttrs.getDimension(R.styleable.SquaredThemeView_stw_radius, 0.0f);
            if (styledAttrs.hasValue(R.styleable.SquaredThemeView_stw_color)) {
                overrideColor = styledAttrs.getColor(R.styleable.SquaredThemeView_stw_color, 0);
            }
            styledAttrs.recycle();
        }

        // colorMode selects an index in this array: 0 primary, 1 primary dark, 2 accent, 3 switch
        // colour 3, 4 icon tint.
        TypedArray themeAttrs = context.getTheme().obtainStyledAttributes(new int[]
                {R.attr.theme_primary, R.attr.theme_primary_dark, R.attr.theme_primary_accent, R.attr.theme_switch_color_3, R.attr.theme_icon_tint_color});

        // Mode values outside 1 to 4, including the default 0, fall back to index 0. If the chosen
        // theme attribute is missing, getColor returns the current color, which is still 0 here.
        switch (colorMode) {
            case 1:
                color = themeAttrs.getColor(1, color);
                break;
            case 2:
                color = themeAttrs.getColor(2, color);
                break;
            case 3:
                color = themeAttrs.getColor(3, color);
                break;
            case 4:
                color = themeAttrs.getColor(4, color);
                break;
            default:
                color = themeAttrs.getColor(0, color);
                break;
        }
        themeAttrs.recycle();

        // Applied after the theme lookup, so an explicit stw_color wins over whatever colorMode
        // selected.
        if (overrideColor != null) {
            color = overrideColor;
        }

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        // In the constructor the measured size is normally still zero; onLayout fills in the real
        // width and height before drawing.
        bounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public int getColorSwitch() {
        return colorMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Converts parent coordinates to local ones; for example, left 10 and right 110 give a
        // right edge of 100, while left and top of bounds stay at 0.
        bounds.bottom = bottom - top;
        bounds.right = right - left;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // Only a redraw is needed, because onDraw reads radius every time.
        invalidate();
    }
}
