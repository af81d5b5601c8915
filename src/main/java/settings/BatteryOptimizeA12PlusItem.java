/*
 * Battery-optimization row for Android 12 and later. The fragment chooses the icon and label text
 * and passes them in, so this class holds no state logic. A tap opens the app settings, with the
 * general system settings handed over as the fallback, then shows a hint toast.
 */
package settings;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType51;
import app.cover.ToastUtils;
import app.cover.VariousHelper;

class BatteryOptimizeA12PlusItem extends MenuItemType51 {

    final BatterySettingsFragment fragment;
    /**
     * String resource for the icon tag, resolved on every getIconTag call.
     */
    final int titleRes;
    final Drawable icon;

    BatteryOptimizeA12PlusItem(final BatterySettingsFragment fragment, final int titleRes, final Drawable icon) {
        this.fragment = fragment;
        this.titleRes = titleRes;
        this.icon = icon;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_bettery_optimize_a12plus;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // Nothing happens while the fragment is detached, because both the settings call and
            // the toast need an activity.
            if (fragment.getActivity() != null) {
                VariousHelper.openAppSettings(fragment.getActivity(), () -> VariousHelper.openSystemSettings(fragment.getActivity()));
                ToastUtils.showToast(fragment.getActivity(), R.string.settings_bettery_optimize_a12plus_toast, false);
            }
        };
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getIconTag() {
        return fragment.getResources().getString(titleRes);
    }

}
