/*
 * A radio-text section row, id 3, that lists the tiles built by the fragment. The add-button tile
 * expands it; any other tile applies it as a group 3 icon for premium users, or opens the premium
 * prompt otherwise.
 */
package settings;

import java.util.ArrayList;

import app.contextmenu.item.ExpandableItem;

import app.iconpicker.IconItem;
import app.iconpicker.IconsAdapter;

class RadioTextItem extends ExpandableItem {
    final IconSettingsFragment fragment;
    final ArrayList<IconItem> items;

    RadioTextItem(final IconSettingsFragment fragment, final ArrayList<IconItem> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public Long getItemId() {
        return 3L;
    }
    @Override
    public ArrayList<IconItem> getChildren() {
        return items;
    }

    @Override
    public IconsAdapter.OnIconClickListener getIconClickListener() {
        // The id 3 is used for getItemId, the expand mark, the rebind and the applyIcon group, and
        // all four must agree.
        return iconItem -> {
            if (fragment.getActivity() != null) {
                if (iconItem.isAddButton) {
                    fragment.shownPromos.markShown(3L);
                    fragment.adapter.notifyItemChangedById(3L);
                    return;
                }
                if (fragment.isPremium()) {
                    fragment.applyIcon(iconItem.themeIndex, 3);
                } else {
                    fragment.showPremiumPrompt();
                }
            }
        };
    }

    @Override
    public boolean isExpanded() {
        return fragment.shownPromos.isShown(3L);
    }
}
