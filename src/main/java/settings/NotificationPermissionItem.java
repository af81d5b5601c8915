/*
 * A row for the runtime notification permission of Android 13, showing its state and asking for it
 * on click. AlarmProblemsFragment passes in the grant state read when the list was built, and the
 * click handler checks the permission again before acting.
 */
package settings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType51;
import app.cover.VariousHelper;

class NotificationPermissionItem extends MenuItemType51 {
    private final AlarmProblemsFragment fragment;
    private final boolean notificationsAllowed;
    private final Activity activity;

    NotificationPermissionItem(final AlarmProblemsFragment fragment, final boolean notificationsAllowed, final Activity activity) {
        this.fragment = fragment;
        this.notificationsAllowed = notificationsAllowed;
        this.activity = activity;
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
        return R.string.notification_permission_title;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (fragment.isAdded() && fragment.getActivity() != null) {
                // Acts only when the permission is still denied at click time; if it has been
                // granted, the tap does nothing.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                    // shouldShowRequestPermissionRationale is true after the user has denied the
                    // permission before; in that case the app settings screen opens instead of the
                    // system prompt.
                    if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        VariousHelper.openAppSettings(activity, null);
                    } else {
                        // Otherwise the system prompt is requested; 3 is the request code the
                        // activity's onRequestPermissionsResult receives.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 3);
                    }
                }
            }
        };
    }

    @Override
    public Drawable getIcon() {
        // Warning icon while denied, green check otherwise; the same flag picks the tag text
        // below.
        if (!notificationsAllowed) {
            return ContextCompat.getDrawable(activity,
                    com.hv.galsarel.base.R.drawable.ic_warning_24dp);
        } else {
            return ContextCompat.getDrawable(activity,
                    com.hv.galsarel.base.R.drawable.ic_check_green_24dp);
        }
    }

    @Override
    public String getIconTag() {
        if (!notificationsAllowed) {
            return fragment.getResources().getString(R.string.settings_bt_problems_permission_off);
        } else {
            return fragment.getResources().getString(R.string.settings_bt_problems_permission_on);
        }
    }
}
