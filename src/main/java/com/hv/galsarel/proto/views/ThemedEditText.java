/*
 * An edit text whose background is cleared and replaced by a single line drawn along its bottom
 * edge. The line is coloured by focus: the hint colour or bottomLineColor normally, and white or
 * bottomLineColorFocused while focused.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.hv.galsarel.R;

public class ThemedEditText extends PlainEditText {

    private Paint paint;
    private int defaultColor;
    private int focusedColor;
    private float strokeWidth = 1;
    private float inset = 1;

    public ThemedEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {

        // Captured once here, so later hint colour changes do not reach the line.
        defaultColor = getCurrentHintTextColor();
        focusedColor = Color.WHITE;

        strokeWidth = getResources().getDisplayMetrics().density * 2;
        inset = 0;

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ThemedEditText);
            defaultColor = a.getColor(R.styleable.ThemedEditText_bottomLineColor, defaultColor);
            focusedColor = a.getColor(R.styleable.ThemedEditText_bottomLineColorFocused, focusedColor);
            strokeWidth = a.getDimension(R.styleable.ThemedEditText_bottomLineSize, strokeWidth);
            a.recycle();
        }

        // Clearing the background removes any inherited background drawable, so only the line
        // drawn in onDraw marks the field.
        setBackgroundResource(0);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(defaultColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isFocused()) {
            paint.setColor(focusedColor);
        } else {
            paint.setColor(defaultColor);
        }

        // The stroke is centred on y, so at density 2 (a 4 px stroke) and a height of 100 px the
        // line covers 94 to 98 px; an inset of 0 spans the full width.
        canvas.drawLine(inset, getMeasuredHeight() - strokeWidth, getMeasuredWidth() - inset, getMeasuredHeight() - strokeWidth, paint);
    }
}
