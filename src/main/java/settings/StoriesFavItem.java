/*
 * Row for the stories_in_fav integer preference, with choices none, recent stations and queue at
 * positions 0, 1 and 2. The dialog position is the stored value, and the fragment's listener for
 * stories_fav writes it back and logs the change.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.dialogs.ListChoiceDialog;
import app.contextmenu.item.MenuItemType7;

class StoriesFavItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    StoriesFavItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_show_recent_in_fav;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (this.fragment.isAdded()) {
                new ListChoiceDialog.Builder()
                        .setTitleRes(R.string.settings_show_recent_in_fav)
                        .setSelected(this.fragment.prefs.getInt("stories_in_fav", 2))
                        .setItems(new String[]{
                                this.fragment.getResources().getString(R.string.stories_fav_none),
                                this.fragment.getResources().getString(R.string.settings_recent_stations),
                                this.fragment.getResources().getString(R.string.queue)
                        })
                        .setResultKey("stories_fav")
                        .show(this.fragment.getParentFragmentManager(), "stories_fav");
            }
        };
    }

    @Override
    public String getSummary() {
        // Must use the same default as the click handler, 2, so that the summary and the
        // preselection agree while nothing is stored.
        int value = this.fragment.prefs.getInt("stories_in_fav", 2);
        if (value == 1) {
            return this.fragment.getResources().getString(R.string.settings_recent_stations);
        } else if (value != 2) {
            return this.fragment.getResources().getString(R.string.stories_fav_none);
        } else {
            return this.fragment.getResources().getString(R.string.queue);
        }
    }
}
