/*
 * A SwitchCompat whose colours come from the theme, with a way to change the checked state without
 * the thumb animation. On construction it looks up two private SwitchCompat methods by reflection,
 * reads an optional override colour, tints the thumb from the theme and swaps the track drawable.
 * setChecked animates only while the view is shown; otherwise it moves the thumb straight to its
 * end position through the reflected methods. animateTrackColor fades the checked colour over 250
 * ms.
 */
package com.hv.galsarel.proto.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.hv.galsarel.R;

import app.cover.ColorUtils;
import app.cover.ColorAnimator;

import java.lang.reflect.Method;

public class SwitchCompatHv extends SwitchCompat {

    private final int offTrackColor = 0xFFB0B0B0;
    private int customTrackColor = 0;

    /**
     * Parallel to trackColors: a ColorStateList pairs states and colours by position, so index 0
     * is unchecked and index 1 is checked.
     */
    int[][] trackStates = {
            new int[]{-android.R.attr.state_checked}, // unchecked
            new int[]{android.R.attr.state_checked}  // checked
    };

    int[] trackColors = new int[]{
            offTrackColor, // unchecked color
            Color.BLACK, // checked color
    };

    private Method refreshMethod = null;
    private Method setThumbPositionMethod = null;

    public SwitchCompatHv(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    @SuppressLint("ObsoleteSdkInt")
    private void init(Context context, AttributeSet attrs) {

        // Private parent methods, used to move the thumb without animation
        try {
            // If either lookup throws, at least one method stays null, and setCheckedState then
            // leaves the thumb to the parent's normal handling.
            refreshMethod = SwitchCompat.class.getDeclaredMethod("d");
            setThumbPositionMethod = SwitchCompat.class.getDeclaredMethod("setThumbPosition", float.class);
            refreshMethod.setAccessible(true);
            setThumbPositionMethod.setAccessible(true);
        } catch (NoSuchMethodException ignored) {
        }

        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SwitchCompatHv);
            customTrackColor = styledAttrs.getColor(R.styleable.SwitchCompatHv_overridePrimaryColor, 0);
            styledAttrs.recycle();
        }

        refreshTrackColors();

        // Any failure here is swallowed, and the switch keeps its default track.
        try {
            setTrackResource(R.drawable.switch_track);
        } catch (Exception ignored) {
        }
    }

    private void updateTrackColor(int color) {
        // A disabled switch gets the checked colour with its alpha scaled by 0.5 through
        // ColorUtils.
        trackColors[1] = isEnabled() ? color : ColorUtils.scaleAlpha(color, 0.5f);
        DrawableCompat.setTintList(getThumbDrawable(), new ColorStateList(trackStates, trackColors));
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        // An off-screen switch would not show an animation, so the state is applied with the thumb
        // placed directly at its end position.
        if (isShown()) {
            super.setChecked(checked);
        } else {
            setCheckedState(checked, false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The whole view drops to half opacity while disabled.
        setAlpha(enabled ? 1.0f : 0.5f);
    }

    public void setCheckedState(boolean checked, boolean animate) {
        // The parent call stores the new state. The reflected calls then run "d" and set the thumb
        // position to 1 when checked or 0 when unchecked.
        super.setChecked(checked);

        if (!animate) {
            // Reads the state back instead of using the argument, so the thumb matches what the
            // parent actually stored.
            boolean isChecked = isChecked();

            try {
                if (refreshMethod != null && setThumbPositionMethod != null) {
                    refreshMethod.invoke(this);
                    setThumbPositionMethod.invoke(this, isChecked ? 1 : 0);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void animateTrackColor(int colorFrom, int colorTo) {
        // Each animation frame calls updateTrackColor, which rebuilds the colour list and redraws.
        new ColorAnimator(250L)
                .setFrom(colorFrom)
                .setTo(colorTo)
                .setUpdateListener(this::updateTrackColor)
                .start();
    }

    @SuppressLint("ObsoleteSdkInt")
    public void refreshTrackColors() {
        TypedArray themeAttrs = getContext().getTheme().obtainStyledAttributes(
                new int[]{
                        R.attr.theme_primary,
                        R.attr.progressBg
                }
        );
        // Theme primary becomes the checked colour and progressBg the unchecked one; the given
        // defaults apply when an attribute is missing.
        trackColors[1] = themeAttrs.getColor(0, Color.BLACK);
        trackColors[0] = themeAttrs.getColor(1, 0xFFB0B0B0);
        themeAttrs.recycle();

        Drawable thumb = getThumbDrawable();

        DrawableCompat.setTintList(thumb, new ColorStateList(trackStates, trackColors));
    }
}
