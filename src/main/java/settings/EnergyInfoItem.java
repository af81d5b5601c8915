/*
 * Informational row added to the battery screen when the helper does not flag the device. getIcon
 * returns only the yellow warning, and the tag is a fixed description. A tap hands off to the
 * fragment's openBatterySaverSettings.
 */
package settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType51;

class EnergyInfoItem extends MenuItemType51 {

    final BatterySettingsFragment fragment;
    final Context context;

    EnergyInfoItem(final BatterySettingsFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_battery_energy_info;
    }

    @Override
    public View.OnClickListener getClickListener() {
        // The fragment decides whether the battery saver screen or the general system settings
        // opens.
        return v -> fragment.openBatterySaverSettings();
    }

    @Override
    public Drawable getIcon() {
        // Unlike the other battery rows, no state is checked here.
        return ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.ic_warning_yellow_24dp);
    }

    @Override
    public String getIconTag() {
        return fragment.getResources().getString(R.string.settings_battery_energy_info_desc);
    }

}
