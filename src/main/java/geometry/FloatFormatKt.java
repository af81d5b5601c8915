/*
 * Rounds a float to a given number of decimal places by scaling, rounding half up and scaling
 * back, then renders it as text.
 */
package geometry;

import org.jetbrains.annotations.NotNull;

/**
 * Helper method for formatting floating point numbers.
 */
public final class FloatFormatKt {
    @NotNull
    public static final String formatFloat(float value, int decimals) {
        // A negative count is treated as zero.
        int digits = Math.max(decimals, 0);
        float factor = (float)Math.pow(10.0f, digits);
        value = value * factor;
        int tmp = (int)Math.floor(value);
        int rounded;
        // Half-up toward positive infinity: 1.25 with one digit scales to 12.5, floors to 12 and
        // becomes 13; -1.25 scales to -12.5, floors to -13 and becomes -12.
        if (value - tmp >= 0.5f) {
            rounded = tmp + 1;
        } else {
            rounded = tmp;
        }
        value = (float)rounded / factor;
        if (digits > 0) {
            return String.valueOf(value);
        } else {
            // With zero digits there is no fraction left, so the int form drops the ".0": 2.6
            // gives "3".
            rounded = (int)value;
            return String.valueOf(rounded);
        }
    }
}
