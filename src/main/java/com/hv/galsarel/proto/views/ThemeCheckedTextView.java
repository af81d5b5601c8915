/*
 * Draws a checked text view on a rounded, card-colored background, outlined in one theme color
 * while pressed and another while checked. onSizeChanged sets the inset bounds, and draw layers
 * the fill, then the superclass content, then the outline.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import app.theme.ThemeHelper;
import com.hv.galsarel.R;

public class ThemeCheckedTextView extends AppCompatCheckedTextView {

    private final RectF bounds = new RectF(0, 0, 0, 0);

    private Paint checkedPaint;
    private Paint pressedPaint;
    private Paint fillPaint;

    private float offsetX = 0;
    private float offsetY = 0;

    public ThemeCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        checkedPaint = new Paint();
        checkedPaint.setColor(ThemeHelper.getAttrColor(getContext(), R.attr.theme_checked_color));
        // The stroke is 2 dp wide and centered on the bounds edge, so the 1 dp inset from
        // onSizeChanged keeps its outer half inside the view. At density 3, the 6 px stroke
        // reaches exactly x 0.
        checkedPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2.0F);
        checkedPaint.setStyle(Paint.Style.STROKE);
        checkedPaint.setAntiAlias(true);

        pressedPaint = new Paint();
        pressedPaint.setColor(ThemeHelper.getThemeColor(getContext(), R.attr.colorControlActivated));
        pressedPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2.0F);
        pressedPaint.setStyle(Paint.Style.STROKE);
        pressedPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(ThemeHelper.getCardColor(getContext()));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Overriding draw rather than onDraw puts this fill beneath everything the superclass
        // paints, its background included. The 32 px corner radius is not scaled by density.
        canvas.drawRoundRect(bounds, 32, 32, fillPaint);
        super.draw(canvas);

        // Pressed takes priority over checked, so at most one outline is drawn.
        if (isPressed()) {
            canvas.drawRoundRect(bounds, 32, 32, pressedPaint);
        } else if (isChecked()) {
            canvas.drawRoundRect(bounds, 32, 32, checkedPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float border = getResources().getDisplayMetrics().density;
        bounds.left = border;
        bounds.top = border;
        bounds.right = w - border;
        bounds.bottom = h - border;
    }
}
