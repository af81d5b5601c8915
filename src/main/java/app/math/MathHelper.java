/*
 * Rounds a float to the nearest int with halves going up, for example 2.5 to 3 and -2.5 to -2.
 */
package app.math;

public final class MathHelper {

    private MathHelper() {
    }

    public static int roundToInt(float value) {
        return Math.round(value);
    }
}
