/*
 * Builds a button background from the themed_button_bg drawable, tinted with a base colour when
 * idle and a darker shade when pressed. init resolves the base colour, derives the pressed colour
 * with ColorUtils.darken, and tints two separate copies of the drawable. It then combines the
 * copies into a StateListDrawable that becomes the background. Every constructor funnels into
 * init, so the look is fixed at construction.
 */
package com.hv.galsarel.proto.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.Button;

import com.hv.galsarel.R;
import com.hv.galsarel.helpers.SystemCompat;
import app.cover.ColorUtils;

public class ThemedButton extends Button {

    private int colorBg = Color.WHITE;
    private int colorBgPressed = 0xAAFFFFFF;

    public ThemedButton(Context context) {
        super(context);
        init(context,null);
    }

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThemedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public ThemedButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta;

        ta = context.getTheme().obtainStyledAttributes(new int[]{
                R.attr.theme_primary_dark
        });
        // The theme attribute theme_primary_dark seeds the colour, with white as the fallback when
        // the theme lacks it.
        colorBg = ta.getColor(0, colorBg);
        ta.recycle();

        // When XML attributes are present, bgColor always replaces the theme colour. If bgColor is
        // unset, R.color.hr_white is used instead of the theme value.
        if (attrs != null) {
            ta = getContext().obtainStyledAttributes(attrs, R.styleable.ThemedButton);

            colorBg = getResources().getColor(ta.getResourceId(R.styleable.ThemedButton_bgColor, R.color.hr_white));

            ta.recycle();
        }

        colorBgPressed = ColorUtils.darken(colorBg, 0.8f);

        // mutate gives each copy its own state, so tinting one does not recolour the other or
        // other users of the resource.
        Drawable dDef = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.themed_button_bg)).mutate();
        DrawableCompat.setTint(dDef, colorBg);
        DrawableCompat.setTintMode(dDef, PorterDuff.Mode.SRC_OVER);

        Drawable dPress = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.themed_button_bg)).mutate();
        DrawableCompat.setTint(dPress, colorBgPressed);
        DrawableCompat.setTintMode(dPress, PorterDuff.Mode.SRC_OVER);

        StateListDrawable state = new StateListDrawable();
        // The first matching entry wins and the empty set matches any state, so the pressed entry
        // must come first.
        state.addState(new int[]{android.R.attr.state_pressed}, dPress);
        state.addState(new int[]{}, dDef);

        SystemCompat.setBackground(this, state);
    }

}
