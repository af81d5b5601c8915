/*
 * Draws a filled circle, an optional ring border and, in white at its center, the upper-cased
 * first letter of a text. init reads the styled attributes, then picks the fill color from a theme
 * attribute chosen by colorSwitch unless a custom color is given, and builds the three paints and
 * a blink animation. onLayout derives the center and the text size from the measured size, and
 * each setter changes one paint and invalidates. Only the text is kept across saved instance
 * state, and restoring it goes through setText so the initial is rebuilt.
 */
package com.hv.galsarel.proto.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.hv.galsarel.R;

import java.util.Locale;

import app.theme.ThemeHelper;

public class CircleThemeView extends View {

    private Paint circlePaint;
    private Paint borderPaint;
    private Paint textPaint;
    /**
     * White is the fallback fill when the chosen theme attribute gives no color.
     */
    private int circleColor = Color.WHITE;
    /**
     * Zero means no border: onDraw skips the ring unless both this and borderSize are set.
     */
    private int borderColor = 0;
    private String text = null;
    /**
     * Upper-cased first character of text, derived in setText; null when text is null or empty.
     */
    private String initial = null;
    private float borderSize = 0f;

    /**
     * Picks the fill color in init: 1 to 4 take the matching entry of the theme attribute array, 5
     * takes ThemeHelper's primary color, and any other value takes the first entry.
     */
    private int colorSwitch = 0;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int centerX = 0;
    private int centerY = 0;

    private boolean animating = false;
    private AnimatorSet animatorSet;

    public CircleThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Zero stands for no custom color, so a circle color attribute set to fully transparent
        // also falls back to the theme color.
        int colorCustom = 0;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleThemeView);
            colorSwitch = typedArray.getInt(R.styleable.CircleThemeView_colorSwitch, 0);
            colorCustom = typedArray.getColor(R.styleable.CircleThemeView_colorCircle, 0);
            borderColor = typedArray.getColor(R.styleable.CircleThemeView_colorBorder, 0);
            borderSize = typedArray.getDimension(R.styleable.CircleThemeView_borderSize, 0);
            typedArray.recycle();
        }

        // The order of this array gives the indexes used by the colorSwitch cases below.
        TypedArray themeAttrs = context.getTheme().obtainStyledAttributes(new int[]{
                R.attr.theme_primary,
                R.attr.theme_primary_dark,
                R.attr.theme_primary_accent,
                R.attr.theme_switch_color_3,
                R.attr.theme_icon_tint_color});

        switch (colorSwitch) {
            case 1:
                circleColor = themeAttrs.getColor(1, circleColor);
                break;
            case 2:
                circleColor = themeAttrs.getColor(2, circleColor);
                break;
            case 3:
                circleColor = themeAttrs.getColor(3, circleColor);
                break;
            case 4:
                circleColor = themeAttrs.getColor(4, circleColor);
                break;
            case 5:
                circleColor = ThemeHelper.getPrimaryColor(getContext());
                break;
            default:
                circleColor = themeAttrs.getColor(0, circleColor);
                break;
        }

        themeAttrs.recycle();

        // A custom color from the layout overrides whatever colorSwitch chose.
        circleColor = colorCustom != 0 ? colorCustom : circleColor;

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        // Stroke style makes the border a ring drawn over the circle's edge instead of a second
        // fill.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderSize);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // When started, the view waits 500 ms, then fades in, out and in again at 200 ms per step.
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(
                ObjectAnimator.ofFloat(this, ALPHA, 0f, 1f).setDuration(200),
                ObjectAnimator.ofFloat(this, ALPHA, 1f, 0f).setDuration(200),
                ObjectAnimator.ofFloat(this, ALPHA, 0f, 1f).setDuration(200)
        );
        animatorSet.setStartDelay(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting alpha to 1 at the end leaves the view fully visible whichever step ran
                // last.
                animating = false;
                clearAnimation();
                setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public int getColorSwitch() {
        return colorSwitch;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radius is half the height less the border size, so the circle fits the height; for
        // example, height 100 with border 4 gives radius 46.
        canvas.drawCircle(centerX, centerY, centerY - borderSize, circlePaint);
        if (borderColor != 0 && borderSize > 0) {
            canvas.drawCircle(centerX, centerY, centerY - borderSize, borderPaint);
        }
        if (initial != null && initial.length() > 0) {
            // Ascent is negative and descent positive, so subtracting their half-sum moves the
            // baseline below the center, putting the glyphs' vertical middle on centerY.
            int yPositionText = (int) (centerY - ((textPaint.descent() + textPaint.ascent()) / 2));
            canvas.drawText(initial, (float) viewWidth / 2, yPositionText, textPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The measured size is read here, and every drawing position and the text size depend on
        // it.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // Letter height scales with the view: a 100 px tall view uses 30 px text.
        textPaint.setTextSize(viewHeight * 0.3f);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States not built by onSaveInstanceState go straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // setText rebuilds the initial and redraws, so the restored view shows the same letter.
        setText(savedState.text);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.text = text;
        return savedState;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
        borderPaint.setStrokeWidth(borderSize);
        invalidate();
    }

    public void setCircleColor(int color) {
        circleColor = color;
        circlePaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        initial = null;
        if (this.text != null && this.text.length() > 0) {
            // Example: "alpha" gives "A"; the default locale decides the upper-casing.
            initial = this.text.substring(0, 1).toUpperCase(Locale.getDefault());
        }

        invalidate();
    }

    /**
     * Parcelable wrapper that adds the text after the superclass state; writeToParcel and the
     * Parcel constructor must write and read the fields in the same order.
     */
    static class SavedState extends BaseSavedState {

        String text;

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            text = in.readString();
        }

        /**
         * Constructor called by derived classes when creating their SavedState objects
         *
         * @param superState The state of the superclass of this view
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(text);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
