/*
 * Settings row that opens the about screen: its tap handler starts SettingsAboutActivity from the
 * owning fragment, using the fragment's activity as the intent context.
 */
package settings;

import android.content.Intent;
import android.view.View;

import com.hv.galsarel.activities.settings.SettingsAboutActivity;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

class AboutItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    AboutItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_about;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // A tap while the fragment has no activity does nothing, because the Intent needs a
            // non-null context.
            if (this.fragment.getActivity() != null) {
                this.fragment.startActivity(new Intent(this.fragment.getActivity(), SettingsAboutActivity.class));
            }
        };
    }
}
