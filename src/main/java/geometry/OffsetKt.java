package geometry;

public final class OffsetKt {

    /**
     * Packs the x and y coordinates into an offset.
     */
    public static final long packOffset(final float x, final float y) {
        // x goes in the high 32 bits and y in the low 32. The mask stops a negative y's sign
        // extension from overwriting x.
        long xBits = Float.floatToIntBits(x);
        return PackedOffset.of(Float.floatToIntBits(y) & 0xffffffffL | xBits << 32);
    }

    /**
     * Returns true if the x and y components of the offset are finite floating point values
     * (not infinite or [NaN][Float.NaN]).
     */
    public static final boolean isFinite(final long $this$isFinite) {
        // Both components must be neither infinite nor NaN.
        float x = PackedOffset.getX($this$isFinite);
        if (!Float.isInfinite(x) && !Float.isNaN(x)) {
            x = PackedOffset.getY($this$isFinite);
            if (!Float.isInfinite(x) && !Float.isNaN(x)) return true;
        }

        return false;
    }

    /**
     * True if this Offset has specified values.
     */
    public static final boolean isSpecified(final long $this$isSpecified) {
        // Compares raw bits against the unspecified pattern.
        return $this$isSpecified != PackedOffset.Companion.getUnspecified();
    }

}
