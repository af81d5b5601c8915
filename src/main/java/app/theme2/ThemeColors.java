/*
 * Static helpers that turn theme attributes into color ints or ColorStateLists and combine colors.
 * Lookups go through ThemeAttrs, and resolveTypedValueColor prefers a referenced color resource
 * over the inline data. The blending helpers scale alpha and layer one color over another with
 * MaterialColors.layer.
 */
package app.theme2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;
import androidx.core.content.ContextCompat;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;

import app.attrs.ThemeAttrs;

public class ThemeColors {

    public static int withAlpha(int color, int alpha) {
        // Scales the existing alpha by alpha/255 instead of replacing it. Example: a color with
        // alpha 200 and alpha 128 gives 200*128/255 = 100 after integer division.
        return ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
    }

    public static int getColorOrDefault(@NonNull Context context, int themeAttr, @ColorInt int defaultColor) {
        Integer color = getAttrColor(context, themeAttr);
        // The default is used only when the attribute does not resolve at all.
        return color != null ? (color) : defaultColor;
    }

    public static int getNamedAttrColor(Context context, int themeAttr, String namedAttrName) {
        TypedValue typedValue = ThemeAttrs.resolveNamedAttr(context, themeAttr, namedAttrName);
        return resolveTypedValueColor(context, typedValue);
    }

    public static int getViewColor(@NonNull View view, int themeAttr) {
        Context context = view.getContext();
        TypedValue typedValue = ThemeAttrs.resolveViewAttr(view, themeAttr);
        return resolveTypedValueColor(context, typedValue);
    }

    public static int getViewColorOrDefault(@NonNull View view, int themeAttr, @ColorInt int defaultColor) {
        // Uses the view's context, not the view-level lookup that getViewColor performs.
        return getColorOrDefault(view.getContext(), themeAttr, defaultColor);
    }

    @Nullable
    public static Integer getAttrColor(@NonNull Context context, int themeAttr) {
        TypedValue typedValue = ThemeAttrs.resolveAttr(context, themeAttr);
        return typedValue != null ? resolveTypedValueColor(context, typedValue) : null;
    }

    @Nullable
    public static ColorStateList getAttrColorStateList(@NonNull Context context, int themeAttr) {
        TypedValue typedValue = ThemeAttrs.resolveAttr(context, themeAttr);
        if (typedValue == null) {
            return null;
        }
        // A resource reference wins. Otherwise inline data of 0 counts as unset and yields null.
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColorStateList(context, typedValue.resourceId);
        } else if (typedValue.data != 0) {
            return ColorStateList.valueOf(typedValue.data);
        }
        return null;
    }

    public static boolean isColorLight(@ColorInt int color) {
        // Fully transparent is never light; otherwise the color counts as light when its
        // luminance, from 0 to 1, is above 0.5.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
    }

    static boolean isLightTheme(@NonNull Context context) {
        // A theme without the attribute is treated as light.
        return ThemeAttrs.getBoolean(context, R.attr.isLightTheme, true);
    }

    public static int compositeOver(@ColorInt int foreground, @ColorInt int background) {
        return MaterialColors.layer(background, foreground);
    }

    public static int blendColors(@ColorInt int from, @ColorInt int to, float alpha) {
        // Scales the target's alpha by the fraction, then layers it over from. Example: fraction
        // 0.25 with an opaque target gives alpha round(255*0.25) = 64, about a quarter of the way
        // from from to to.
        int alphaColor = ColorUtils.setAlphaComponent(to, Math.round(Color.alpha(to) * alpha));
        return compositeOver(alphaColor, from);
    }

    public static int blendViewColors(@NonNull View view, int fromThemeAttr, int toThemeAttr, float alpha) {
        int from = getViewColor(view, fromThemeAttr);
        int to = getViewColor(view, toThemeAttr);
        return blendColors(from, to, alpha);
    }

    private static int resolveTypedValueColor(@NonNull Context context, @NonNull TypedValue typedValue) {
        // A non-zero resourceId means the attribute points at a color resource; otherwise data
        // holds the color itself.
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        } else {
            return typedValue.data;
        }
    }
}
