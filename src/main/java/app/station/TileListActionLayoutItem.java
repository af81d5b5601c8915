/*
 * List item for one action entry with button, label and screen texts plus a next navigation
 * target, keyed by a hash of all four fields.
 */
package app.station;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model2.NavigationItem;

import app.feed.items.ListItem;

public class TileListActionLayoutItem extends ListItem {

    public String button;
    public String label;
    public String screen;
    public NavigationItem next;

    @Override
    public long stableKey() {
        // Example: button "a", label "b", and null screen and next hash the string
        // "TileListActionLayoutItem-anullbnull"; next enters through its string form.
        return ("TileListActionLayoutItem-" + button + next + label + screen).hashCode();
    }

    @Override
    public int stableHash() {
        // String hashCode is an int, so the cast loses nothing.
        return (int) stableKey();
    }

    @Override
    public int viewType(int position) {
        // an entry of an ActionsLayout row, which has one kind of entry
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {

        if (!(obj instanceof TileListActionLayoutItem)) {
            return false;
        }

        TileListActionLayoutItem other = (TileListActionLayoutItem) obj;

        // TextUtils.equals treats two nulls as equal; next is not compared, so items that differ
        // only in next are equal but have different keys.
        return TextUtils.equals(button, other.button) &&
                TextUtils.equals(label, other.label) &&
                TextUtils.equals(screen, other.screen);
    }

    @NonNull
    @Override
    public String toString() {
        return "TileListActionLayoutItem{" +
                "button='" + button + '\'' +
                ", label='" + label + '\'' +
                ", screen='" + screen + '\'' +
                ", next=" + next +
                '}';
    }
}
