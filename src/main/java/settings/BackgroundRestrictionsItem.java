/*
 * Settings row that reports whether the app is background-restricted and, when tapped, opens this
 * app's page in the system settings. The icon and tag read the restriction flag from the owning
 * BatterySettingsFragment on each call rather than keeping a copy. They therefore follow whatever
 * that fragment computed in its last refresh.
 */
package settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bugsnag.android.Severity;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType51;
import app.cover.ToastUtils;
import app.cover.VariousHelper;
import logging2.Logger;

class BackgroundRestrictionsItem extends MenuItemType51 {

    final BatterySettingsFragment fragment;
    final Context context;
    /**
     * isVisible returns this value as given; the fragment passes true.
     */
    final boolean visible;

    BackgroundRestrictionsItem(final BatterySettingsFragment fragment, final Context context, final boolean visible) {
        this.fragment = fragment;
        this.context = context;
        this.visible = visible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_battery_bg_restrictions;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            try {
                // The package: URI limits the details screen to this app's own package, and
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen start as its own task.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.startActivity(intent);
            } catch (Exception err) {
                Logger.logError(err, Severity.INFO);
                VariousHelper.openSystemSettings(fragment.getContext());
            }
            // The toast sits outside the try, so it shows after both the normal path and the
            // fallback.
            ToastUtils.showToast(fragment.getActivity(), R.string.settings_battery_open_bg_restrictions_toast, false);
        };
    }

    @Override
    public Drawable getIcon() {
        // A restricted app gets the warning icon; otherwise the green check shows. getIconTag
        // tests the same flag, so the text always matches the icon.
        if (fragment.backgroundRestricted) {
            return ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.ic_warning_24dp);
        }
        return ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.ic_check_green_24dp);
    }

    @Override
    public String getIconTag() {
        if (fragment.backgroundRestricted) {
            return fragment.getResources().getString(R.string.settings_bettery_disable_background_restricted);
        }
        return fragment.getResources().getString(R.string.settings_bettery_optimize_v);
    }

}
