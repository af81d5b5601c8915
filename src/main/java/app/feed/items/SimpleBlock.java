/*
 * Describes a plain label-and-subtitle row whose stable hash and key come from those two strings.
 */
package app.feed.items;

public class SimpleBlock extends ListItem {

    public String label;
    public String subtitle;

    @Override
    public int stableHash() {
        return (cacheKey() + label + subtitle).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + "-" + label + "-" + subtitle).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -25;
    }
}
