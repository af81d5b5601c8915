/*
 * A row that opens an external link for the app's Facebook page through VariousHelper.openUrl when
 * tapped.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;
import app.cover.VariousHelper;

class FacebookItem extends MenuItemType7 {
    private final SupportUsFragment fragment;

    FacebookItem(final SupportUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_facebook;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // Clicks while the fragment is detached or has no activity do nothing.
            if (fragment.isAdded() && fragment.getActivity() != null) {
                VariousHelper.openUrl(fragment.getActivity(), "https://redirect.vendor.example/facebook");
            }
        };
    }
}
