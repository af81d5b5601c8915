/*
 * Settings row for the BLUETOOTH_CONNECT runtime permission. The icon and tag read
 * bluetoothPermissionMissing from the owning BluetoothProblemsFragment, which sets it on resume. A
 * tap does nothing once the permission is granted. Otherwise it either requests the permission or,
 * when a rationale is due, sends the user to the app's system details page, and refreshTheme is
 * called on the fragment on each of those paths.
 */
package settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bugsnag.android.Severity;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType51;
import app.cover.ToastUtils;
import app.cover.VariousHelper;
import logging2.Logger;

class BluetoothPermissionItem extends MenuItemType51 {

    final BluetoothProblemsFragment fragment;
    final Context context;

    BluetoothPermissionItem(final BluetoothProblemsFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_bt_problems_permission;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            FragmentActivity activity = fragment.getActivity();
            // The permission is checked live at tap time instead of through the fragment flag, so
            // a stale flag cannot cause a request for a permission already granted; a detached
            // fragment also skips everything.
            if (activity != null && ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                // Rationale is due after the user has already denied the request once; that case
                // goes to the settings page, and the else branch shows the system dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.BLUETOOTH_CONNECT)) {
                    // Send the user to the app's system settings page to grant the permission
                    try {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + fragment.getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        fragment.startActivity(intent);
                        fragment.refreshTheme();
                    } catch (Exception err) {
                        Logger.logError(err, Severity.INFO);
                        VariousHelper.openSystemSettings(fragment.getActivity());
                        fragment.refreshTheme();
                    }
                    // The toast shows after either the details page or the fallback has been
                    // started.
                    ToastUtils.showToast(activity, R.string.bluetooth_conect_permission_not_rationale, false);
                } else {
                    // The result goes to the activity's permission callback with request code 2.
                    // This row's icon changes only when the fragment next re-reads its flag on
                    // resume.
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, 2);
                    fragment.refreshTheme();
                }
            }
        };
    }

    @Override
    public Drawable getIcon() {
        // While the flag says the permission is missing, the row shows the warning icon and _off
        // text; otherwise it shows the check and _on text.
        if (fragment.bluetoothPermissionMissing) {
            return ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.ic_warning_24dp);
        }
        return ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.ic_check_green_24dp);
    }

    @Override
    public String getIconTag() {
        if (fragment.bluetoothPermissionMissing) {
            return fragment.getResources().getString(R.string.settings_bt_problems_permission_off);
        }
        return fragment.getResources().getString(R.string.settings_bt_problems_permission_on);
    }

}
