/*
 * Draws `points` evenly spaced dots across the view's width and turns a tap into a dot index. The
 * per-dot width from step() is shared by drawing and touch, so a tap maps to the dot drawn under
 * it. Each setter redraws through invalidate, and only the release of a touch reports to the
 * listener.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A row of dots, one per page, with the selected one drawn opaque. A click on a dot reports its
 * index to the listener, when one is set.
 */
public class PagerDots extends View {

    public interface OnDotClick {
        void onDotClick(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int points;
    /**
     * Index of the opaque dot; a value outside 0..points-1 leaves every dot at the dim alpha.
     */
    private int selected;
    private OnDotClick onDotClick;

    public PagerDots(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setPoints(int points) {
        this.points = points;
        invalidate();
    }

    public void setSelectedPoint(int selected) {
        this.selected = selected;
        invalidate();
    }

    public int getSelectedPoint() {
        return selected;
    }

    public void setOnDotClick(@Nullable OnDotClick onDotClick) {
        this.onDotClick = onDotClick;
    }

    private float step() {
        // For example, a width of 300 with 3 points gives 100 per dot, and no points gives 0.
        return points == 0 ? 0 : (float) getWidth() / points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = step();
        float radius = Math.min(step, getHeight()) / 6f;
        for (int i = 0; i < points; i++) {
            paint.setAlpha(i == selected ? 255 : 96);
            // With a step of 100 and a height of 60, the radius is 10 and the centres fall at 50,
            // 150 and 250.
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onDotClick != null && points > 0 && event.getAction() == MotionEvent.ACTION_UP) {
            // A release at x 300 in a 300-wide view divides to 3 and is clamped to the last index,
            // 2.
            onDotClick.onDotClick(Math.min(points - 1, (int) (event.getX() / step())));
            return true;
        }
        // Returning true while a listener is set keeps the gesture, so its ACTION_UP arrives here.
        return onDotClick != null || super.onTouchEvent(event);
    }
}
