/*
 * Shows whether the app may schedule exact alarms and, on click, sends the user to a system screen
 * to grant that permission. AlarmProblemsFragment builds it with the permission state read when
 * the list was built, so the icon and tag show that snapshot, while the click handler asks
 * AlarmManager again. Opening a screen falls back in three steps: the exact-alarm request screen,
 * then the app's details screen, then general system settings. Each step calls
 * fragment.refreshTheme after starting its screen.
 */
package settings;

import android.app.Activity;
import android.app.AlarmManager;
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
import logging2.Logger;
import app.cover.ToastUtils;
import app.cover.VariousHelper;

class AlarmPermissionItem extends MenuItemType51 {
    private final AlarmProblemsFragment fragment;
    /**
     * Snapshot taken when the list was built; it only picks the icon and the tag text and is not
     * updated when the permission changes.
     */
    private final boolean exactAlarmsAllowed;
    private final Activity activity;

    AlarmPermissionItem(final AlarmProblemsFragment fragment, final boolean exactAlarmsAllowed, final Activity activity) {
        this.fragment = fragment;
        this.exactAlarmsAllowed = exactAlarmsAllowed;
        this.activity = activity;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_alarms_problems_permission;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // canScheduleExactAlarms exists from Android 12 (API 31); this call depends on
            // AlarmProblemsFragment adding the item only on that level or later.
            final AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Already granted at click time: nothing opens and no toast shows.
            if (alarmManager.canScheduleExactAlarms()) {
                return;
            }

            try {
                // The package: URI points the settings screen at this app. If starting it throws,
                // for example because no activity handles the action, the app details screen is
                // tried next.
                fragment.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + v.getContext().getPackageName())) .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                fragment.refreshTheme();
            } catch (Exception e) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + v.getContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fragment.startActivity(intent);
                    fragment.refreshTheme();
                } catch (Exception e2) {
                    // Both settings intents failed: the error is logged at INFO severity and the
                    // general system settings screen opens instead.
                    Logger.logError(e2, Severity.INFO);
                    VariousHelper.openSystemSettings(fragment.getActivity());
                    fragment.refreshTheme();
                }
            }
            // Runs after whichever route started without throwing, so the toast appears together
            // with the opened settings screen.
            ToastUtils.showToast(activity, R.string.settings_alarms_problems_permission_not_rationale, false);
        };
    }

    @Override
    public Drawable getIcon() {
        // Warning icon while the snapshot says not allowed, green check otherwise; the same flag
        // picks the tag text below.
        if (!exactAlarmsAllowed) {
            return ContextCompat.getDrawable(activity,
                    com.hv.galsarel.base.R.drawable.ic_warning_24dp);
        } else {
            return ContextCompat.getDrawable(activity,
                    com.hv.galsarel.base.R.drawable.ic_check_green_24dp);
        }
    }

    @Override
    public String getIconTag() {
        if (!exactAlarmsAllowed) {
            return fragment.getResources().getString(R.string.settings_bt_problems_permission_off);
        } else {
            return fragment.getResources().getString(R.string.settings_bt_problems_permission_on);
        }
    }
}
