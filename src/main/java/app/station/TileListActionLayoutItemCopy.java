/*
 * List item with the same fields, key, equality and string form as TileListActionLayoutItem, held
 * as a separate type.
 */
package app.station;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model2.NavigationItem;

import app.feed.items.ListItem;

public class TileListActionLayoutItemCopy extends ListItem {

    public String button;
    public String label;
    public String screen;
    public NavigationItem next;

    @Override
    public long stableKey() {
        // Uses the same prefix as TileListActionLayoutItem, so one instance of each with equal
        // fields gets the same key.
        return ("TileListActionLayoutItem-" + button + next + label + screen).hashCode();
    }

    @Override
    public int stableHash() {
        return (int) stableKey();
    }

    @Override
    public int viewType(int position) {
        // an entry of an ActionsLayout row, which has one kind of entry
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {

        // Only another TileListActionLayoutItemCopy can be equal, never a
        // TileListActionLayoutItem.
        if (!(obj instanceof TileListActionLayoutItemCopy)) {
            return false;
        }

        TileListActionLayoutItemCopy other = (TileListActionLayoutItemCopy) obj;

        // Null-safe comparison of the three texts; next is left out of equality though it is part
        // of the key.
        return TextUtils.equals(button, other.button) &&
                TextUtils.equals(label, other.label) &&
                TextUtils.equals(screen, other.screen);
    }

    @NonNull
    @Override
    public String toString() {
        // The printed name is TileListActionLayoutItem, so log lines do not tell the two types
        // apart.
        return "TileListActionLayoutItem{" +
                "button='" + button + '\'' +
                ", label='" + label + '\'' +
                ", screen='" + screen + '\'' +
                ", next=" + next +
                '}';
    }
}
