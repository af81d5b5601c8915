/*
 * Battery-optimization row for releases before Android 12. Its icon and tag come from the
 * fragment's batteryOptimizationIgnored flag, which is read on each call. A tap opens the battery
 * settings screen and shows a hint toast.
 */
package settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType51;
import app.cover.ToastUtils;
import app.cover.VariousHelper;

class BatteryOptimizeItem extends MenuItemType51 {

    final BatterySettingsFragment fragment;
    final Context context;

    BatteryOptimizeItem(final BatterySettingsFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_bettery_optimize;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (fragment.getActivity() != null) {
                // The second argument opens the general system settings; it is handed to the
                // helper rather than called here.
                VariousHelper.openBatterySettings(fragment.getActivity(), () -> VariousHelper.openSystemSettings(fragment.getActivity()));
                ToastUtils.showToast(fragment.getActivity(), R.string.settings_battery_open_battery_optimization_toast, false);
            }
        };
    }

    @Override
    public Drawable getIcon() {
        // A false flag means the app is not exempt and gives the warning icon and the _x tag; a
        // true flag gives the green check and the _v tag.
        if (!fragment.batteryOptimizationIgnored) {
            return ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.ic_warning_24dp);
        }
        return ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.ic_check_green_24dp);
    }

    @Override
    public String getIconTag() {
        if (!fragment.batteryOptimizationIgnored) {
            return fragment.getResources().getString(R.string.settings_bettery_optimize_x);
        }
        return fragment.getResources().getString(R.string.settings_bettery_optimize_v);
    }

}
