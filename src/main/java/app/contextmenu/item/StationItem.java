/*
 * Reports view type 25 with default row contents: no title, subtitle or logo, and the bottom line
 * shown.
 */
package app.contextmenu.item;

/**
 * View type 25: a station row (logo, title, subtitle).
 */
public class StationItem extends MenuItem2 {
    @Override
    public int getViewType() {
        return 25;
    }

    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    public String getLogoUrl() {
        return null;
    }

    public boolean isBottomLineVisible() {
        return true;
    }
}
