package app.feed.items;

import java.util.Objects;

/**
 * Parts shared by the tile list blocks (TilesGridItem and the rows it is split into).
 */
public class ListBlock {

    /**
     * How a block's tiles are drawn: visible 1 shows each tile's label.
     */
    public static class ListStyle {

        public Integer visible;

        @Override
        public boolean equals(Object o) {
            return o instanceof ListStyle && Objects.equals(visible, ((ListStyle) o).visible);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(visible);
        }
    }
}
