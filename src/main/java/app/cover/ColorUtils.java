/*
 * Static colour and bitmap helpers: channel arithmetic on packed ARGB ints, parsing with a
 * fallback, resolving a theme colour attribute, and turning drawables into bitmaps.
 */
package app.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public class ColorUtils {

    /**
     * Red, green and blue multiplied by factor (0..1); alpha kept.
     */
    @ColorInt
    public static int darken(@ColorInt int color, float factor) {
        // The int cast cuts each channel toward zero, so red 255 with factor 0.5 gives 127.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }

    /**
     * Moved toward white by amount (0..1); alpha kept.
     */
    @ColorInt
    public static int lighten(@ColorInt int color, float amount) {
        return Color.argb(Color.alpha(color), lightenChannel(Color.red(color), amount),
                lightenChannel(Color.green(color), amount), lightenChannel(Color.blue(color), amount));
    }

    private static int lightenChannel(int channel, float amount) {
        // Adds the given share of the gap up to 255: channel 100 with amount 0.5 gives 100 + 155 *
        // 0.5 = 177.5, cut to 177.
        return (int) (channel + (255 - channel) * amount);
    }

    @ColorInt
    public static int scaleAlpha(@ColorInt int color, float factor) {
        // Keeps the RGB bits and puts the scaled alpha in the top byte, so alpha 255 with factor
        // 0.5 becomes 127 (0x7F).
        return (color & 0x00FFFFFF) | ((int) (Color.alpha(color) * factor) << 24);
    }

    /**
     * A colour such as "#RRGGBB", or fallback when the text is empty or no colour.
     */
    @ColorInt
    public static int parseColorOr(@Nullable String color, @ColorInt int fallback) {
        if (color == null || color.isEmpty()) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    @ColorInt
    public static int resolveColorAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A reference to a colour resource is read through getColor; otherwise the literal colour
        // in data is used. If the attribute is missing, both fields stay 0 and the result is 0,
        // which is transparent.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1; the floor of 1 still gives a valid 1x1
        // bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap copyBitmap(Bitmap bitmap) {
        // A bitmap with no known config is copied as ARGB_8888, and the copy is mutable.
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
    }

    public static String describeBitmap(@Nullable Bitmap bitmap) {
        return bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
