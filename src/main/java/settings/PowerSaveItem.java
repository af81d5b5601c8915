/*
 * Row on the battery screen for devices the helper flags, showing whether power-save mode was on
 * when the fragment last rebuilt its rows. The mode is captured in the constructor, so it changes
 * only when refreshItems creates a new item on resume. A tap opens the battery saver settings
 * through the fragment and then shows a hint toast.
 */
package settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType51;
import app.cover.ToastUtils;

class PowerSaveItem extends MenuItemType51 {

    final BatterySettingsFragment fragment;
    /**
     * Snapshot taken by refreshItems; it is not re-read when the row is drawn again.
     */
    final boolean powerSaveMode;
    final Context context;

    PowerSaveItem(final BatterySettingsFragment fragment, final boolean powerSaveMode, final Context context) {
        this.fragment = fragment;
        this.powerSaveMode = powerSaveMode;
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_bettery_power_save;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            fragment.openBatterySaverSettings();
            // The toast shows whichever settings screen the fragment ended up opening.
            ToastUtils.showToast(fragment.getActivity(), R.string.settings_battery_open_battery_saver_toast, false);
        };
    }

    @Override
    public Drawable getIcon() {
        // With power save on, the row shows the warning icon and _x text; with it off, the check
        // and _v text.
        if (powerSaveMode) {
            return ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.ic_warning_24dp);
        }
        return ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.ic_check_green_24dp);
    }

    @Override
    public String getIconTag() {
        if (powerSaveMode) {
            return fragment.getResources().getString(R.string.settings_bettery_power_save_x);
        }
        return fragment.getResources().getString(R.string.settings_bettery_power_save_v);
    }

}
