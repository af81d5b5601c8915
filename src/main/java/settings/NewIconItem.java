/*
 * A "new" icon section row, id 2, that lists the tiles built by the fragment. Tapping the
 * add-button tile expands it; tapping any other tile applies it as a group 2 icon for premium
 * users, or opens the premium prompt otherwise.
 */
package settings;

import java.util.ArrayList;

import app.contextmenu.item.ExpandableItem;

import app.iconpicker.IconItem;
import app.iconpicker.IconsAdapter;

class NewIconItem extends ExpandableItem {
    final IconSettingsFragment fragment;
    final ArrayList<IconItem> items;

    NewIconItem(final IconSettingsFragment fragment, final ArrayList<IconItem> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public Long getItemId() {
        return 2L;
    }
    @Override
    public ArrayList<IconItem> getChildren() {
        return items;
    }

    @Override
    public IconsAdapter.OnIconClickListener getIconClickListener() {
        // The id 2 used here must match getItemId, because the adapter rebinds by that id and
        // isExpanded reads the same key.
        return iconItem -> {
            if (fragment.getActivity() != null) {
                if (iconItem.isAddButton) {
                    fragment.shownPromos.markShown(2L);
                    fragment.adapter.notifyItemChangedById(2L);
                    return;
                }
                if (fragment.isPremium()) {
                    fragment.applyIcon(iconItem.themeIndex, 2);
                } else {
                    fragment.showPremiumPrompt();
                }
            }
        };
    }

    @Override
    public boolean isExpanded() {
        return fragment.shownPromos.isShown(2L);
    }
}
