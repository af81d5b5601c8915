/*
 * Draws a checkable text label on top of a filled circle whose color fades between an unchecked
 * and a checked theme color. setChecked starts a 300 ms ColorAnimator, and its updates go through
 * setCurrentColor, which stores the color and invalidates. onDraw then paints the circle in that
 * color before the text. onMeasure makes the view square, and onSizeChanged stores the center that
 * serves as both circle center and radius.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import app.cover.ColorAnimator;

import app.theme.ThemeHelper;
import com.hv.galsarel.R;

public class CircleCheckedText extends AppCompatCheckedTextView {

    private Paint paint;

    private float centerX;
    private float centerY;

    private int uncheckedColor;
    private int checkedColor;
    private int currentColor;

    /**
     * Own copy of the checked state, compared in setChecked to decide whether the color must
     * animate; it starts false to match the unchecked starting color.
     */
    private boolean checked = false;

    public CircleCheckedText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setTextAlignment(TEXT_ALIGNMENT_GRAVITY);

        uncheckedColor = ThemeHelper.getAttrColor(getContext(), R.attr.theme_primary);
        checkedColor = ThemeHelper.getPrimaryColor(getContext());

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(checkedColor);

        // The circle starts in the unchecked color, as the checked flag starts false.
        currentColor = uncheckedColor;
    }

    private void setCurrentColor(int color) {
        currentColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(currentColor);
        // The radius is centerX, half the width; since onMeasure makes the view square, this
        // circle touches all four edges.
        canvas.drawCircle(centerX, centerY, centerX, paint);

        // Drawn after the circle so the text sits on top of it.
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the height follow the width, so the
        // view is square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = (float) w / 2;
        centerY = (float) h / 2;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change of state animates; calling setChecked with the current value leaves
        // the color as it is.
        final boolean update = this.checked != checked;

        super.setChecked(checked);

        if (update) {
            ColorAnimator anim = new ColorAnimator(300L);
            // For checked true the color runs from uncheckedColor to checkedColor, for false the
            // other way; each frame calls setCurrentColor and so redraws.
            anim.setUpdateListener(animCurrentColor -> setCurrentColor(animCurrentColor))
                    .setTo(!checked ? uncheckedColor : checkedColor)
                    .setFrom(checked ? uncheckedColor : checkedColor)
                    .start();
        }

        this.checked = checked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled view is drawn at half opacity.
        setAlpha(enabled ? 1 : 0.5f);
    }
}
