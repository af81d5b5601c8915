/*
 * Holds the data for one icon-picker cell: its icon and badge resources, theme index, position and
 * flags. Equality and hashing cover only some of these fields, and the adapter's diff callback
 * uses equals.
 */
package app.iconpicker;

import java.util.Objects;

public class IconItem {

    public int iconType;
    public int badgeIcon;
    public int position;
    public int themeIndex;

    public boolean selected;
    public boolean standardName = true;
    public boolean isAddButton = false;
    public boolean hidden = false;

    /**
     * Compares six fields and leaves out standardName and hidden, so a change to either of those
     * alone does not count as a content change in the diff.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IconItem iconItem = (IconItem) o;
        return themeIndex == iconItem.themeIndex &&
                iconType == iconItem.iconType &&
                badgeIcon == iconItem.badgeIcon &&
                position == iconItem.position &&
                isAddButton == iconItem.isAddButton &&
                selected == iconItem.selected;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal items hash alike.
        return Objects.hash(themeIndex, iconType, badgeIcon, position, selected, isAddButton);
    }
}
