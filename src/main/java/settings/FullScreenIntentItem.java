/*
 * A row for the Android 14 permission to show full-screen notifications, opening its settings
 * screen on click. AlarmProblemsFragment creates it only on Android 14 or later and only while the
 * permission is missing, passing in the NotificationManager it already queried. Icon and tag use
 * the flag given at construction, while the click handler asks the NotificationManager again.
 */
package settings;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType51;
import app.cover.VariousHelper;

class FullScreenIntentItem extends MenuItemType51 {
    private final AlarmProblemsFragment fragment;
    private final boolean fullScreenAllowed;
    private final Activity activity;
    private final NotificationManager notificationManager;

    FullScreenIntentItem(final AlarmProblemsFragment fragment, final boolean fullScreenAllowed, final Activity activity, final NotificationManager notificationManager) {
        this.fragment = fragment;
        this.fullScreenAllowed = fullScreenAllowed;
        this.activity = activity;
        this.notificationManager = notificationManager;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.notification_permission_full_screen_title;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (fragment.isAdded() && fragment.getActivity() != null) {
                // Rechecked at click time, so a tap after the user has already granted the
                // permission opens nothing.
                if (!notificationManager.canUseFullScreenIntent()) {
                    try {
                        // The package: URI aims the full-screen-intent settings screen at this
                        // app; if starting it throws, the app's settings screen opens instead.
                        fragment.startActivity(
                                new Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, Uri.parse("package:" + activity.getPackageName()))
                        );
                    } catch (Exception e3) {
                        VariousHelper.openAppSettings(activity, null);
                    }
                }
            }
        };
    }

    @Override
    public Drawable getIcon() {
        // Warning icon while not allowed, green check otherwise; the same flag picks the tag text
        // below.
        if (!fullScreenAllowed) {
            return ContextCompat.getDrawable(activity,
                    com.hv.galsarel.base.R.drawable.ic_warning_24dp);
        } else {
            return ContextCompat.getDrawable(activity,
                    com.hv.galsarel.base.R.drawable.ic_check_green_24dp);
        }
    }

    @Override
    public String getIconTag() {
        if (!fullScreenAllowed) {
            return fragment.getResources().getString(R.string.settings_bt_problems_permission_off);
        } else {
            return fragment.getResources().getString(R.string.settings_bt_problems_permission_on);
        }
    }
}
