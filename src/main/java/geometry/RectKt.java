/*
 * Builds a rectangle from a packed offset, used as its left and top, plus a packed size added to
 * give the right and bottom edges.
 */
package geometry;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a rectangle from the offset and size.
 */
public final class RectKt {
    @NotNull
    public static final FloatRect toRect(long $this$toRect, long size) {
        return new FloatRect(PackedOffset.getX($this$toRect),
                PackedOffset.getY($this$toRect),
                PackedOffset.getX($this$toRect) + PackedSize.getWidth(size),
                PackedOffset.getY($this$toRect) + PackedSize.getHeight(size));
    }
}
