package geometry;

import org.jetbrains.annotations.NotNull;

/**
 * A helper class that stores rectangle coordinates. This object is not immutable.
 */
final public class MutableRect {

    private float left;

    private float top;

    private float right;

    private float bottom;

    /**
     * Coordinates are not checked, so an inverted rectangle is allowed and simply reports isEmpty.
     */
    public MutableRect(final float left, final float top, final float right,
                       final float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Contains the left coordinate of the rectangle.
     */
    public final float getLeft() {
        return left;
    }


    /**
     * Setters do not keep left at most right; isEmpty reflects any inversion.
     */
    public final void setLeft(final float left) {
        this.left = left;
    }

    /**
     * Contains the top coordinate of the rectangle.
     */
    public final float getTop() {
        return top;
    }


    public final void setTop(final float top) {
        this.top = top;
    }

    /**
     * Contains the right coordinate of the rectangle.
     */
    public final float getRight() {
        return right;
    }


    public final void setRight(final float right) {
        this.right = right;
    }

    /**
     * Contains the bottom coordinate of the rectangle.
     */
    public final float getBottom() {
        return bottom;
    }


    public final void setBottom(final float bottom) {
        this.bottom = bottom;
    }

    /**
     * Returns true if the rectangle is empty (left >= right || top >= bottom)
     */
    public final boolean isEmpty() {
        // Zero width or height also counts as empty.
        return left >= right || top >= bottom;
    }

    /**
     * Shrinks this rectangle to its intersection with the given bounds.
     */
    public final void intersect(final float left, final float top, final float right,
                                final float bottom) {
        // When the bounds do not overlap, the result is left inverted rather than reset. For
        // example, (0,0,10,10) intersected with (20,0,30,10) gives (20,0,10,10), which isEmpty.
        this.left = Math.max(left, this.left);
        this.top = Math.max(top, this.top);
        this.right = Math.min(right, this.right);
        this.bottom = Math.min(bottom, this.bottom);
    }

    /**
     * Updates all values.
     */
    public final void set(final float left, final float top, final float right, final float bottom) {
        // Values are stored as given, with no reordering.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Returns a string representation of this mutable rectangle.
     */
    @Override
    @NotNull
    public String toString() {
        // One decimal per value, e.g. "MutableRect(1.0, 2.5, 3.0, 4.0)".
        return "MutableRect(" + FloatFormatKt.formatFloat(this.left, 1) + ", " +
                FloatFormatKt.formatFloat(this.top, 1) + ", " +
                FloatFormatKt.formatFloat(this.right, 1) + ", " + FloatFormatKt.formatFloat(this.bottom, 1) + ')';
    }

}
