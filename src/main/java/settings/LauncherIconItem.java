/*
 * A launcher-icon section row, id 1, that shows the tiles the fragment built. It expands once that
 * id is marked in the fragment's shownPromos. Tapping a tile applies it as a group 1 icon for
 * premium users and opens the premium prompt for everyone else.
 */
package settings;

import java.util.ArrayList;

import app.contextmenu.item.ExpandableItem;

import app.iconpicker.IconItem;
import app.iconpicker.IconsAdapter;

class LauncherIconItem extends ExpandableItem {
    final IconSettingsFragment fragment;
    final ArrayList<IconItem> items;

    LauncherIconItem(final IconSettingsFragment fragment, final ArrayList<IconItem> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public Long getItemId() {
        return 1L;
    }

    @Override
    public ArrayList<IconItem> getChildren() {
        return items;
    }

    @Override
    public IconsAdapter.OnIconClickListener getIconClickListener() {
        // Taps are ignored once the fragment has no activity. The add-button tile marks this
        // section as shown and rebinds the row, which then reports itself as expanded.
        return iconItem -> {
            if (fragment.getActivity() != null) {
                if (iconItem.isAddButton) {
                    fragment.shownPromos.markShown(1L);
                    fragment.adapter.notifyItemChangedById(1L);
                    return;
                }
                if (fragment.isPremium()) {
                    fragment.applyIcon(iconItem.themeIndex, 1);
                } else {
                    fragment.showPremiumPrompt();
                }
            }
        };
    }

    @Override
    public boolean isExpanded() {
        return fragment.shownPromos.isShown(1L);
    }
}
