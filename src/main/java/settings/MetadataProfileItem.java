/*
 * Row for the metadata display profile, stored as an integer through getMediaDisplayImpl. Values 1
 * to 4 map to the name-and-tags, name-only, status-only and one-line texts, and any other value
 * maps to the default text, in both the summary and the dialog preselection. The fragment's
 * listener for meta_profile stores the chosen position back as the profile.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.dialogs.ListChoiceDialog;
import app.contextmenu.item.MenuItemType7;

class MetadataProfileItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    MetadataProfileItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.metadata_display_profile;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (this.fragment.isAdded()) {
                // Unknown profiles select the default entry
                int mode = this.fragment.prefs.getMediaDisplayImpl();
                // Each branch keeps its value; only the final else changes anything. Example: a
                // stored 9 or -1 becomes 0, which preselects the first item.
                if (mode == 1) {
                    mode = 1;
                } else if (mode == 2) {
                    mode = 2;
                } else if (mode == 3) {
                    mode = 3;
                } else if (mode == 4) {
                    mode = 4;
                } else {
                    mode = 0;
                }
                // The item order must stay default, name and tags, name only, status only, one
                // line, because the chosen position is stored as the profile number.
                new ListChoiceDialog.Builder()
                        .setTitleRes(R.string.metadata_display_profile)
                        .setSelected(mode)
                        .setItems(new String[]{
                                this.fragment.getString(R.string.metadata_display_profile_default),
                                this.fragment.getString(R.string.metadata_display_profile_name_tags),
                                this.fragment.getString(R.string.metadata_display_profile_name_only),
                                this.fragment.getString(R.string.metadata_display_profile_status_only),
                                this.fragment.getString(R.string.metadata_display_profile_one_line)
                        })
                        .setResultKey("meta_profile")
                        .show(this.fragment.getParentFragmentManager(), "meta_display_profile");
            }
        };
    }

    @Override
    public String getSummary() {
        int mediaDisplayImpl = this.fragment.prefs.getMediaDisplayImpl();
        if (mediaDisplayImpl == 1) {
            return this.fragment.getResources().getString(R.string.metadata_display_profile_name_tags);
        } else if (mediaDisplayImpl == 2) {
            return this.fragment.getResources().getString(R.string.metadata_display_profile_name_only);
        } else if (mediaDisplayImpl == 3) {
            return this.fragment.getResources().getString(R.string.metadata_display_profile_status_only);
        } else if (mediaDisplayImpl != 4) {
            return this.fragment.getResources().getString(R.string.metadata_display_profile_default);
        } else {
            return this.fragment.getResources().getString(R.string.metadata_display_profile_one_line);
        }
    }
}
