/*
 * Collects the app version, build number, Android release and device model into one property set
 * at construction.
 */
package events;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import analytics.EventProperties;

/**
 * The app's version and the device's system, as user properties for the providers.
 */
public class AppInfoProperty extends EventProperties {

    public AppInfoProperty(@NonNull Context context) {
        // If the package lookup fails, the two app keys are left out, while the system keys are
        // still put.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            put("App Version", info.versionName);
            put("App Build", info.versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        put("Android Version", Build.VERSION.RELEASE);
        put("Device Model", Build.MODEL);
    }
}
