/*
 * Fills its whole area with a rounded rectangle whose colour a colorSwitch number picks from theme
 * colours, two variant colours, a state colour or a custom colour. init reads the attributes,
 * builds a ShapeDrawable with equal corner radii, and then calls refreshColors. refreshColors
 * loads the theme colours and reapplies the choice through setColorSwitch. onLayout sizes the
 * drawable to the view and onDraw paints it. setColorSwitch and setCustomColor change the colour
 * later, and refreshColors can be called again to reload the theme colours.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.R;

import app.theme.ThemeHelper;
import com.hv.galsarel.proto.prefs.PrefKeys;

public class ThemedRoundedRect extends View {

    private int cornerRadius = 0;
    private int colorSwitch = 0;
    private int color = Color.WHITE;

    private int baseColor;
    private int surfaceColor;
    private int accentColor;
    private int secondaryColor;
    private int stateColor;

    private int customColor = Color.WHITE;
    private int variantColorA = Color.WHITE;
    private int variantColorB = Color.WHITE;

    private ShapeDrawable shapeDrawable;

    public ThemedRoundedRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ThemedRoundedRect);
            colorSwitch = styledAttrs.getInt(R.styleable.ThemedRoundedRect_colorSwitch, 0);
            cornerRadius = styledAttrs.getDimensionPixelSize(R.styleable.ThemedRoundedRect_radius, 0);
            // A missing customColor reads as 0, which replaces the white default, so switch 4
            // without the attribute gives a fully transparent colour.
            customColor = styledAttrs.getColor(R.styleable.ThemedRoundedRect_customColor, 0);
            styledAttrs.recycle();
        }

        stateColor = ThemeHelper.getAttrColor(context, R.attr.colorControlNormal);
        // Computed before refreshColors, while the base, surface, accent and secondary fields are
        // still 0 and the variants still white. This value is provisional until refreshColors
        // reapplies the switch.
        color = getColorFromSwitch();

        // The eight values are the x and y radii of the four corners, all equal.
        float[] outR = new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius
        };

        // Null inset arguments give a solid shape with no inner hole.
        RoundRectShape shape = new RoundRectShape(outR, null, null);

        shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        refreshColors();
    }

    /**
     * Any value not listed falls through to baseColor, the same as 0.
     */
    private int getColorFromSwitch() {
        switch (colorSwitch) {
            case 1:
                return surfaceColor;
            case 2:
                return accentColor;
            case 3:
                return secondaryColor;
            case 4:
                return customColor;
            case 5:
                return variantColorA;
            case 6:
                return variantColorB;
            case 7:
                return stateColor;
            case 0:
            default:
                return baseColor;
        }
    }

    public void refreshColors() {
        TypedArray themeAttrs = getContext().getTheme().obtainStyledAttributes(
                new int[]{
                        R.attr.theme_primary,
                        R.attr.theme_primary_dark,
                        R.attr.theme_primary_accent,
                        R.attr.theme_text_second
                }
        );

        baseColor = themeAttrs.getColor(0, 0);
        surfaceColor = themeAttrs.getColor(1, 0);
        accentColor = themeAttrs.getColor(2, 0);
        secondaryColor = themeAttrs.getColor(3, 0);

        themeAttrs.recycle();

        // Variant and state colours are reloaded only when the current switch uses them. A later
        // setColorSwitch to 5 or 6 uses whatever variant values were last loaded, white at first.
        switch (colorSwitch) {
            case 5:
            case 6:
                int appTheme = ThemeHelper.getThemeMode(getContext());
                // The black background theme uses its own pair of variant colour resources.
                if (appTheme != PrefKeys.THEME_BG_BLACK) {
                    variantColorA = ContextCompat.getColor(getContext(), R.color.rounded_rect_variant_a);
                    variantColorB = ContextCompat.getColor(getContext(), R.color.rounded_rect_variant_b);
                } else {
                    variantColorA = ContextCompat.getColor(getContext(), R.color.rounded_rect_variant_a_black);
                    variantColorB = ContextCompat.getColor(getContext(), R.color.rounded_rect_variant_b_black);
                }
                break;
            case 7:
                stateColor = ThemeHelper.getAttrColor(getContext(), R.attr.colorControlNormal);
                break;
        }

        // Reapplies the current switch so the paint picks up the freshly loaded colours.
        setColorSwitch(getColorSwitch());
    }

    public int getColorSwitch() {
        return colorSwitch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        shapeDrawable.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Bounds are set in local coordinates; until this runs, the drawable keeps empty bounds
        // and draws nothing.
        shapeDrawable.setBounds(0, 0, right - left, bottom - top);
    }

    public void setColorSwitch(int colorPalette) {
        this.colorSwitch = colorPalette;
        this.color = getColorFromSwitch();
        // Guards against a call before init has built the drawable.
        if (shapeDrawable != null) {
            shapeDrawable.getPaint().setColor(color);
            shapeDrawable.invalidateSelf();
        }
        invalidate();
    }

    public void setCustomColor(int colorPalette) {
        // The new colour becomes visible only when colorSwitch is 4; otherwise it is stored for
        // later.
        this.customColor = colorPalette;
        setColorSwitch(getColorSwitch());
    }
}
