/*
 * Row choosing the startup screen, stored as an int under startup_tab with default 0. The dialog
 * lists the radio title first and favorites second, so the chosen position is the tab value, and
 * the fragment's startup_screen listener writes it back. The summary shows favorites only for
 * exactly 1; every other value, including unknown ones, shows the radio title.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.dialogs.ListChoiceDialog;
import app.contextmenu.item.MenuItemType7;

class StartupScreenItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    StartupScreenItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_startup_card;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (this.fragment.isAdded()) {
                new ListChoiceDialog.Builder()
                        .setTitleRes(R.string.settings_startup_card_dialog_title)
                        .setSelected(this.fragment.prefs.getInt("startup_tab", 0))
                        .setItems(new String[]{
                                this.fragment.getResources().getString(R.string.radio_title),
                                this.fragment.getResources().getString(R.string.favorites_title)
                        })
                        .setResultKey("startup_screen")
                        .show(this.fragment.getParentFragmentManager(), "startup");
            }
        };
    }

    @Override
    public String getSummary() {
        // Example: 0 or 5 give the radio title, while 1 gives favorites.
        if (this.fragment.prefs.getInt("startup_tab", 0) != 1) {
            return this.fragment.getResources().getString(R.string.radio_title);
        }
        return this.fragment.getResources().getString(R.string.favorites_title);
    }
}
