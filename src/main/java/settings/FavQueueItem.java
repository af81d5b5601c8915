/*
 * Row for the favorites queue behaviour. The stored value is collapsed to two choices, 1 or
 * anything else treated as 0, both for the summary text and for the dialog preselection.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.dialogs.QueuePreferenceDialog;
import app.contextmenu.item.MenuItemType7;

class FavQueueItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    FavQueueItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.fav_queue_preferences_dialog_title;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                QueuePreferenceDialog.newInstance(
                        this.fragment.prefs.getQueueBehaviour() != 1 ? 0 : 1
                ).show(this.fragment.getParentFragmentManager(), "queue_pref");
            }
        };
    }

    @Override
    public String getSummary() {
        if (this.fragment.prefs.getQueueBehaviour() != 1) {
            return this.fragment.getResources().getString(R.string.fav_queue_preferences_auto);
        }
        return this.fragment.getResources().getString(R.string.fav_queue_preferences_fav_only);
    }
}
