/*
 * A checkable frame drawn as a white rounded card with an outline that shows its state. Checked
 * gives a thicker fixed-colour outline, and pressed gives a thinner theme-coloured one that takes
 * precedence. The paints are built once in the constructor, and onSizeChanged insets the shape by
 * 3 dp on every side.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.theme.ThemeHelper;

public class ThemeCheckedFrameLayout extends CheckableFrameLayout {

    private Paint checkedPaint;
    private Paint pressedPaint;
    private Paint fillPaint;
    private final RectF bounds = new RectF(0,0,0,0);

    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    public ThemeCheckedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // ViewGroups skip onDraw by default; this turns it on.
        setWillNotDraw(false);

        checkedPaint = new Paint();
        checkedPaint.setColor(0xFF2196F3);
        // A 4 dp stroke, for example 8 px at density 2.
        checkedPaint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
        checkedPaint.setStyle(Paint.Style.STROKE);
        checkedPaint.setAntiAlias(true);

        pressedPaint = new Paint();
        pressedPaint.setColor(ThemeHelper.getAttrColor(getContext(),
                2130968924));
        pressedPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        pressedPaint.setStyle(Paint.Style.STROKE);
        pressedPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn before super.onDraw and the outline after it, so the outline lies on
        // top.
        canvas.drawRoundRect(bounds,32.0f,32.0f,fillPaint);

        super.onDraw(canvas);
        if (isPressed()) {
            canvas.drawRoundRect(bounds,32.0f,32.0f,pressedPaint);
        } else if (isChecked()) {
            canvas.drawRoundRect(bounds,32.0f,32.0f,checkedPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float density = getResources().getDisplayMetrics().density;

        // The stroke is centred on the shape edge, so the 3 dp inset keeps half of the 4 dp
        // checked stroke (2 dp) inside the view.
        bounds.left = density * 3.0f;
        bounds.top = density * 3.0f;
        bounds.right = w - density * 3.0f;
        bounds.bottom = h - density * 3.0f;
    }
}
