/*
 * Row for stream quality, stored under player_stream_quality with default 0. The summary maps 1 to
 * high, 2 to low and anything else to auto. A tap opens QualityDialogFragment with the current
 * value and this fragment as its target. The fragment implements QualityListener and stores the
 * choice in onQualitySelected.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import dialog.QualityDialogFragment;
import app.contextmenu.item.MenuItemType7;

class StreamQualityItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    StreamQualityItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_stream_quality;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            int currentQuality = this.fragment.prefs.getInt("player_stream_quality", 0);

            if (this.fragment.isAdded()) {
                QualityDialogFragment dialogFragment = QualityDialogFragment.newInstance(R.string.settings_stream_quality_dialog_title, currentQuality);
                dialogFragment.setTargetFragment(this.fragment, 1);
                dialogFragment.show(this.fragment.getParentFragmentManager(), "quality");
            }
        };
    }

    @Override
    public String getSummary() {
        int value = this.fragment.prefs.getInt("player_stream_quality", 0);
        if (value == 1) {
            return this.fragment.getResources().getString(R.string.settings_stream_quality_high);
        } else if (value != 2) {
            return this.fragment.getResources().getString(R.string.settings_stream_quality_auto);
        } else {
            return this.fragment.getResources().getString(R.string.settings_stream_quality_low);
        }
    }
}
