/*
 * Settings row that opens the favorite stations editor through FavStationsEditor.start, only while
 * the fragment is attached and has an activity to start it from.
 */
package settings;

import android.view.View;

import com.hv.galsarel.activities.FavStationsEditor;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

class OrganizeFavItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    OrganizeFavItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.organize_fav;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                FavStationsEditor.start(this.fragment.getActivity());
            }
        };
    }
}
