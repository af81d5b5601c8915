/*
 * Draws a pill-shaped text button whose background is rebuilt with a corner radius of half its
 * height on every size change and whenever a tint colour is set. Construction reads custom and
 * standard XML attributes into fields and view settings, and those fields then drive
 * updateBackground. On API 21 and up the background is a RippleDrawable. Older versions have no
 * ripples, so they get a StateListDrawable that shows a darkened shape while pressed.
 */
package com.galsarel.widget.themedroundbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Arrays;

public class ThemedRoundButton extends AppCompatTextView {

    /**
     * Only the exact value 0 selects the untinted mode in updateBackground, which draws no fill,
     * only the press feedback.
     */
    private int tintBackground = 0x00000000;
    /**
     * Ripple colour on API 21+, and on older APIs the base of the pressed colour when no tint is
     * set.
     */
    private int tintRippleBackground = Color.WHITE;
    /**
     * Read only on pre-21 devices, where it deepens the untinted pressed darkening from a factor
     * of 0.95 to 0.5.
     */
    private boolean useDarkTheme = false;

    public ThemedRoundButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Scales each RGB channel by percent and keeps alpha; for example a channel of 0xFF with 0.8
     * gives (int) 204.0 = 204, so opaque white becomes 0xFFCCCCCC.
     */
    private int darkenColor(int color, float percent) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, Math.max((int) (r * percent), 0), Math.max((int) (g * percent), 0), Math.max((int) (b * percent), 0));
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // Defaults are dp converted to pixels, so at density 2 the minimum size is 400 x 96 px.
        float dpi = context.getResources().getDisplayMetrics().density;
        int defWidth = (int) (200 * dpi);
        int defHeight = (int) (48 * dpi);
        int defTextColor = Color.WHITE;
        int defAllCaps = 1;
        int defIsClickable = 1;
        int defIsFocusable = 1;
        int defGravity = Gravity.CENTER;

        // Each read falls back to the default above, so the setters below always run, and a view
        // without these attributes gets white, all-caps, clickable, focusable, centred text.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemedRoundButton);
            tintBackground = a.getColor(R.styleable.ThemedRoundButton_tintBackground, tintBackground);
            tintRippleBackground = a.getColor(R.styleable.ThemedRoundButton_tintBackgroundRipple, tintRippleBackground);
            useDarkTheme = a.getBoolean(R.styleable.ThemedRoundButton_useDarkTheme, useDarkTheme);

            defTextColor = a.getColor(R.styleable.ThemedRoundButton_android_textColor, defTextColor);
            defWidth = a.getDimensionPixelSize(R.styleable.ThemedRoundButton_android_minWidth, defWidth);
            defHeight = a.getDimensionPixelSize(R.styleable.ThemedRoundButton_android_minHeight, defHeight);

            defAllCaps = a.getBoolean(R.styleable.ThemedRoundButton_android_textAllCaps, defAllCaps == 1) ? 1 : 0;
            defIsClickable = a.getBoolean(R.styleable.ThemedRoundButton_android_clickable, defIsClickable == 1) ? 1 : 0;
            defIsFocusable = a.getBoolean(R.styleable.ThemedRoundButton_android_focusable, defIsFocusable == 1) ? 1 : 0;
            defGravity = a.getInt(R.styleable.ThemedRoundButton_android_gravity, defGravity);
            a.recycle();
        }

        setTextColor(defTextColor);
        setMinWidth(defWidth);
        setMinHeight(defHeight);
        setAllCaps(defAllCaps == 1);
        setClickable(defIsClickable == 1);
        setFocusable(defIsFocusable == 1);
        setGravity(defGravity);
    }

    private void updateBackground(int height) {
        Drawable drawableBg;
        float[] roundCorners = new float[8];
        // The eight values are x/y radius pairs for the four corners; half the height makes
        // semicircular ends, e.g. 96 px high gives 48 px radii.
        Arrays.fill(roundCorners, height / 2f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RoundRectShape roundRectShape = new RoundRectShape(roundCorners, null, null);
            ShapeDrawable roundBackground = new ShapeDrawable(roundRectShape);
            roundBackground.getPaint().setColor(tintRippleBackground);
            // With no tint the shape serves only as the ripple mask, and black just makes it
            // opaque; with no content layer the button stays transparent until pressed, and the
            // ripple is clipped to the rounded outline.
            if (tintBackground == 0x00000000) {
                roundBackground.getPaint().setColor(Color.BLACK);
                drawableBg = new RippleDrawable(ColorStateList.valueOf(tintRippleBackground), null, roundBackground);
            } else {
                // The same shape is both content and mask; the wrapped, mutated drawable is then
                // tinted with SRC_IN so the tint colour fills the shape.
                Drawable drawableResult = new RippleDrawable(ColorStateList.valueOf(tintRippleBackground), roundBackground, roundBackground);
                drawableResult = DrawableCompat.wrap(drawableResult).mutate();
                DrawableCompat.setTint(drawableResult, tintBackground);
                DrawableCompat.setTintMode(drawableResult, PorterDuff.Mode.SRC_IN);
                drawableBg = drawableResult;
            }
        } else {

            //Backward support
            ShapeDrawable drawableOnPressed = new ShapeDrawable(new RoundRectShape(roundCorners, null, null));
            // Despite its name this is the unpressed state, filled with the tint, so it is
            // transparent when no tint is set.
            drawableOnPressed.getPaint().setColor(tintBackground);

            //Pressed state: darker ripple color, or darker tint when a tint is set
            ShapeDrawable drawableOnPressedPaint = new ShapeDrawable(new RoundRectShape(roundCorners, null, null));
            if (tintBackground == 0x00000000) {
                drawableOnPressedPaint.getPaint().setColor(darkenColor(tintRippleBackground, useDarkTheme ? 0.5f : 0.95f));
            } else {
                drawableOnPressedPaint.getPaint().setColor(darkenColor(tintBackground, 0.8f));
            }

            // The pressed entry must come first, because a StateListDrawable uses the first match
            // and the empty state set matches every state.
            StateListDrawable stateListAnimator = new StateListDrawable();
            stateListAnimator.addState(new int[]{android.R.attr.state_pressed}, drawableOnPressedPaint);
            stateListAnimator.addState(new int[]{}, drawableOnPressed);

            drawableBg = stateListAnimator;
        }

        setBackground(drawableBg);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBackground(h);
    }

    public void setTintBg(int color) {
        this.tintBackground = color;
        // Before the first layout the measured height is 0, which gives square corners until
        // onSizeChanged rebuilds the background with the real height.
        updateBackground(getMeasuredHeight());
    }

    public void setTintRippleBg(int color) {
        this.tintRippleBackground = color;
        updateBackground(getMeasuredHeight());
    }
}
