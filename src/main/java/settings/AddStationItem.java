/*
 * Settings row that opens UserStationActivity for a result with request code 1116. The fragment's
 * onActivityResult answers that code, on RESULT_OK, by opening the dashboard scrolled to the end
 * of favorites.
 */
package settings;

import android.view.View;

import com.hv.galsarel.activities.UserStationActivity;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

class AddStationItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    AddStationItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_add_user_stream;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                UserStationActivity.launchForResult(this.fragment, 1116, null);
            }
        };
    }
}
