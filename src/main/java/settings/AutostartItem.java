/*
 * A row that opens the manufacturer's autostart manager on devices whose vendor is recognised. It
 * is visible only below Android 12, as decided by the flag AlarmProblemsFragment passes in. The
 * click handler picks an explicit activity per vendor, checks that it resolves and falls back to
 * general system settings when it does not or when anything throws. The description text is also
 * chosen by vendor.
 */
package settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bugsnag.android.Severity;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType51;
import logging2.Logger;
import app.cover.VariousHelper;

class AutostartItem extends MenuItemType51 {
    private final AlarmProblemsFragment fragment;
    private final boolean sdkAtLeast31;

    AutostartItem(final AlarmProblemsFragment fragment, final boolean sdkAtLeast31) {
        this.fragment = fragment;
        this.sdkAtLeast31 = sdkAtLeast31;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        // sdkAtLeast31 is true on Android 12 (API 31) and later, so the row shows only on older
        // versions.
        return !sdkAtLeast31;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_alarm_problem_autostart_title;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // Clicks are ignored while detached, since the package manager and startActivity need
            // the activity.
            if (fragment.isAdded() && fragment.getActivity() != null) {
                try {
                    PackageManager manager = fragment.getActivity().getPackageManager();
                    Intent intent = new Intent();
                    Intent fallbackIntent = null;
                    // Checks run in this order and the first match wins; Honor is tested before
                    // Huawei, so a device matching both gets the Honor screen. With no match the
                    // intent gets no component.
                    if (VariousHelper.isXiaomi()) {
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    } else if (VariousHelper.isOppo()) {
                        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                    } else if (VariousHelper.isVivo()) {
                        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                    } else if (VariousHelper.isLeEco()) {
                        intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                    } else if (VariousHelper.isHonor()) {
                        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                    } else if (VariousHelper.isHuawei()) {
                        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                        // Only the Huawei branch has a second screen, used when the first one
                        // refuses to start with a SecurityException.
                        fallbackIntent = new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));
                    }

                    // Starts the screen only if some activity resolves for it with
                    // MATCH_DEFAULT_ONLY; otherwise general system settings open without anything
                    // being logged.
                    if (manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        try {
                            fragment.startActivity(intent);
                        } catch (SecurityException e) {
                            if (fallbackIntent != null && manager.queryIntentActivities(fallbackIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                                fragment.startActivity(fallbackIntent);
                            } else {
                                // Rethrowing hands the failure to the outer catch, which logs it
                                // and opens system settings.
                                throw e;
                            }
                        }
                    } else {
                        VariousHelper.openSystemSettings(fragment.getContext());
                    }
                } catch (Exception e) {
                    // Any failure, including a rethrown SecurityException, is logged at INFO
                    // severity and general settings open instead.
                    Logger.logError(e, Severity.INFO);
                    VariousHelper.openSystemSettings(fragment.getContext());
                }
            }
        };
    }

    @Override
    public Drawable getIcon() {
        // Always the yellow warning icon; this row carries no granted or denied state.
        return ContextCompat.getDrawable(fragment.getActivity(),
                com.hv.galsarel.base.R.drawable.ic_warning_yellow_24dp);
    }

    @Override
    public String getIconTag() {
        // Huawei is checked before Xiaomi; every other vendor, including Honor when isHuawei is
        // false, gets the generic text.
        if (VariousHelper.isHuawei()) {
            return fragment.getResources().getString(R.string.settings_alarm_problem_autostart_desc_huawei);
        } else if (VariousHelper.isXiaomi()) {
            return fragment.getResources().getString(R.string.settings_alarm_problem_autostart_desc_xiaomi);
        } else {
            return fragment.getResources().getString(R.string.settings_alarm_problem_autostart_desc_others);
        }
    }
}
