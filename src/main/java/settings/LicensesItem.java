package settings;

import android.content.Intent;
import android.view.View;

import app.contextmenu.item.MenuItemType7;

import com.hv.galsarel.activities.LicensesActivity;
import com.hv.galsarel.translations.R;

/**
 * Row that opens the open-source licenses screen. A null badge text leaves the row with only
 * its title.
 */
class LicensesItem extends MenuItemType7 {

    final AboutFragment fragment;

    LicensesItem(AboutFragment fragment) {
        this.fragment = fragment;
    }

    public boolean hasAction() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_open_src_lic;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // Starting an activity from a detached fragment throws, so the tap is ignored then.
            if (fragment.isAdded()) {
                fragment.startActivity(new Intent(fragment.getActivity(), LicensesActivity.class));
            }
        };
    }

    @Override
    public String getBadgeText() {
        return null;
    }
}
