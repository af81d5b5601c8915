/*
 * Settings row showing the stored ducking volume (50 when unset) and opening a dialog to change
 * it; the row is enabled only when neither ignore-audio-focus nor stop-instead-of-volume-down is
 * on.
 */
package settings;

import android.view.View;

import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.ClickableItem;
import app.dialogs.DuckingVolumeDialog;

class DuckingVolumeItem extends ClickableItem {

    final AdvancedSettingsFragment fragment;
    final Prefs prefs;

    DuckingVolumeItem(final AdvancedSettingsFragment fragment, final Prefs prefs) {
        this.fragment = fragment;
        this.prefs = prefs;
    }

    public boolean isLastInGroup() {
        return true;
    }

    @Override
    public Long getItemId() {
        // Id 1 lets the other rows redraw this one through notifyItemsChangedById after they
        // change a flag it depends on.
        return 1L;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_ducking_volume;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // The dialog starts at the stored volume and is shown on the fragment's parent
            // manager, where the fragment's result listener is registered.
            new DuckingVolumeDialog.Builder()
                    .setVolume(prefs.getInt("player_ducking_volume", 50))
                    .setResultKey("ducking_volume")
                    .show(fragment.getParentFragmentManager(), "ducking_volume");
        };
    }

    @Override
    public boolean isEnabled() {
        // For example, ignoreAf false and stopInstead true gives false, so the row is disabled.
        if (prefs.isPlayerIgnoreAf()) {
            return false;
        }
        return !prefs.isPlayerStopInsteadOfVolumeDown();
    }

    public String getSubtitle() {
        int volume = prefs.getInt("player_ducking_volume", 50);
        return fragment.getResources().getString(R.string.settings_ducking_volume_value, volume);
    }
}
