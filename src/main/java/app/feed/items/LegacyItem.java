/*
 * Has the same fields as LegacyTitleItem but a different view type, and its hash is built with its
 * own class name, so the hashed string differs from a LegacyTitleItem's for equal content.
 */
package app.feed.items;

@Deprecated
public class LegacyItem extends LegacyTitleItem {

    @Override
    public int stableHash() {
        return (typeKey() + LegacyItem.class.getName() +
                (title != null ? title : "") +
                (titleAction != null ? titleAction : "") + "-" + action +
                "-" + actionLink +
                "-" + padding).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -24;
    }
}
