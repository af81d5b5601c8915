/*
 * Static device, system and intent helpers used across the app. Many methods wrap one platform
 * service call in try/catch and fall back to a fixed answer (false, 0, null or a label string)
 * instead of throwing, so callers get a result even when a service is absent or fails. Every
 * manufacturer check is a lowercase substring test on Build.MANUFACTURER, and policy checks such
 * as canRunInBackground, isAggressivePowerManager and prefersAudioTrack are built from them. All
 * four email helpers build text and pass it to sendSupportEmail, and most of them append the
 * device report from buildDiagnosticInfo. topInset is the only mutable static state, and only the
 * inset listener writes it.
 */
package app.cover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugsnag.android.Severity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.hv.galsarel.helpers.SystemCompat;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.PlayerService;
import com.hv.galsarel.translations.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

import api.RadioApi;
import billing.store.BillingPrefsStore;
import app.build.BuildInfo;
import app.storage.Station;
import logging2.Logger;

public class VariousHelper {

    public static boolean isXiaomi() {
        // Lowercasing uses the default locale, and contains() makes this a substring match, so any
        // manufacturer string holding the token matches.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        return manufacturer.contains("xiaomi");
    }

    public static boolean isAppStarted() {
        // True once the process-wide lifecycle has reached STARTED, meaning at least one of the
        // app's activities is started; it drops below STARTED a short while after the last one
        // stops.
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public static boolean isFeatureDisabled() {
        // Constant false; nothing in this class changes it.
        return false;
    }

    public static boolean isTablet(@NonNull Context context) {
        // The boolean comes from a resource, so its value follows whichever resource qualifiers
        // match the current configuration.
        return context.getResources().getBoolean(com.hv.galsarel.base.R.bool.isTablet);
    }

    public static boolean isBigTablet(@NonNull Context context) {
        return context.getResources().getBoolean(com.hv.galsarel.base.R.bool.isBigTablet);
    }

    @SuppressLint("InlinedApi")
    public static boolean isTelevision(@NonNull Context context) {
        // Any exception, including one from a missing UiModeManager, is swallowed and reported as
        // not a television.
        try {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static void openStoreListing(@NonNull Context context, @NonNull String packageName, @Nullable String referrer) {
        // First tries the store app by pinning the intent to its package. If that throws, the same
        // listing opens as a web page in any handler. Only if both fail is an INFO-level error
        // logged.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName))
                    .setPackage("com.android.vending"));
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception inner) {
                Logger.logError(new Exception("No Play Store app and WebBrowser"), Severity.INFO);
            }
        }
    }

    public static void openAppSettings(@Nullable Context context, @Nullable Runnable errorCallback) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // A null context throws inside the try, so it ends in errorCallback like any other
            // start failure.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK lets this start from a non-activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignore) {
            if (errorCallback != null) {
                errorCallback.run();
            }
        }
    }

    public static void openBatterySettings(@NonNull final Context context, @NonNull final Runnable errorCallback) {
        Intent intent = new Intent();
        try {
            // On one manufacturer the vendor action is chosen only when the PackageManager query
            // returns at least one activity. Every other device goes straight to the battery
            // optimization list.
            if (VariousHelper.isOnePlus()) {
                if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    intent.setAction("com.android.settings.action.BACKGROUND_OPTIMIZE");
                } else {
                    intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                }
            } else {
                intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            }
            // Any failure to start, including no matching settings screen, is logged at INFO and
            // handed to errorCallback, which is required to be non-null here.
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.logError(ex, Severity.INFO);
            errorCallback.run();
        }
    }

    public static boolean openNotificationSettings(Context context, @Nullable Runnable errorCallback) {
        try {
            Intent intent = new Intent();
            // Both branches use the same action. From O on, the package travels in the platform
            // extra. Earlier releases get the package and uid under plain string keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            // True once startActivity returns. A failure is logged at ERROR, passed to
            // errorCallback when one is given, and reported as false.
            context.startActivity(intent);
            return true;
        } catch (Exception ignore) {
            Logger.logError(ignore, Severity.ERROR);
            if (errorCallback != null) {
                errorCallback.run();
            }
            return false;
        }
    }

    @Nullable
    public static String getSignatureHash(@NonNull final Context context) {
        // Only the first signing certificate's digest is returned. The result is null when none
        // could be read.
        String[] hashes = getSignatureHashes(context);
        if (hashes != null && hashes.length > 0) {
            return hashes[0];
        }

        return null;
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Nullable
    public static String[] getSignatureHashes(@NonNull final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            // GET_SIGNATURES yields the package's signing certificates. Any failure, from the
            // lookup to the digest, makes the whole result null rather than a partial array.
            final PackageInfo info = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            final Signature[] signatures = info.signatures;
            final String[] sigDigests = new String[signatures.length];
            for (int i = 0, signaturesLength = signatures.length; i < signaturesLength; i++) {
                final Signature sig = signatures[i];
                // "SHA" selects SHA-1 in the standard providers, so each digest is 20 bytes and
                // becomes 20 colon-separated hex pairs, 59 characters in all.
                final MessageDigest sha = MessageDigest.getInstance("SHA");
                sha.update(sig.toByteArray());
                String encSig = "";
                for (byte b : sha.digest()) {
                    encSig += ":" + String.format("%02x", b);
                }
                // Each byte is written with a leading colon, and the first colon is then cut off.
                // Bytes 0x0a, 0xff give ":0a:ff", then "0a:ff", then "0A:FF" after uppercasing in
                // the default locale.
                sigDigests[i] = encSig.substring(1).toUpperCase(Locale.getDefault());
            }
            return sigDigests;

        } catch (Throwable t) {
            return null;
        }
    }

    @NonNull
    public static String getPlayServicesStatus(@NonNull Context context) {
        try {
            // Turns the availability code into a readable label for reports. UNKNOWN reads as
            // "NOT_SET". A code not listed here, such as 99, becomes "NOT_SET (99)". An exception
            // thrown by the check becomes "ERROR " followed by its text.
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            switch (status) {
                case ConnectionResult.UNKNOWN:
                    return "NOT_SET";
                case ConnectionResult.SUCCESS:
                    return "SUCCESS";
                case ConnectionResult.SERVICE_MISSING:
                    return "SERVICE_MISSING";
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    return "SERVICE_VERSION_UPDATE_REQUIRED";
                case ConnectionResult.SERVICE_DISABLED:
                    return "SERVICE_DISABLED";
                case ConnectionResult.SERVICE_INVALID:
                    return "SERVICE_INVALID";
                case ConnectionResult.SIGN_IN_REQUIRED:
                    return "SIGN_IN_REQUIRED";
                case ConnectionResult.INVALID_ACCOUNT:
                    return "INVALID_ACCOUNT";
                case ConnectionResult.RESOLUTION_REQUIRED:
                    return "RESOLUTION_REQUIRED";
                case ConnectionResult.NETWORK_ERROR:
                    return "NETWORK_ERROR";
                case ConnectionResult.INTERNAL_ERROR:
                    return "INTERNAL_ERROR";
                case ConnectionResult.DEVELOPER_ERROR:
                    return "DEVELOPER_ERROR";
                case ConnectionResult.LICENSE_CHECK_FAILED:
                    return "LICENSE_CHECK_FAILED";
                default: {
                    return "NOT_SET (" + status + ")";
                }
            }
        } catch (Throwable e) {
            return "ERROR " + e;
        }
    }

    @NonNull
    public static String getInstallerPackageName(@NonNull final Context context) {
        try {
            // A null or empty installer becomes "Empty", so the result is never null. A failure
            // gives "Error " plus the throwable's text.
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (TextUtils.isEmpty(installer)) {
                return "Empty";
            } else {
                return installer;
            }
        } catch (Throwable t) {
            return "Error " + t;
        }
    }

    public static boolean isMobileNetwork(@NonNull final Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Only a connected active network of the mobile type counts. No active network, a
                // disconnected one or any other type gives false. Errors are logged and also give
                // false.
                return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        } catch (Exception ex) {
            Logger.log("VariousHelper.isMobileNetwork");
            Logger.logError(ex, Severity.INFO);
        }
        return false;
    }

    public static boolean isNetworkConnected(@NonNull final Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected();
            }
        } catch (Exception ignore) {
        }
        // Unlike isMobileNetwork, a missing manager or an exception reports true, so callers
        // proceed as if online when the state cannot be read. Only a readable state with no
        // connected active network gives false.
        return true;
    }

    public static boolean searchYoutubeMusic(@NonNull Context context, @NonNull String query) {
        try {
            // If encoding fails, the raw query is used unchanged. URLEncoder turns spaces into
            // plus signs, so "a b" becomes "a+b" in the search URL.
            query = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException ignore) {
        }

        try {
            // NEW_TASK allows a non-activity context. The result is true only when an activity was
            // started; when nothing handles the URL, the failure is logged and false is returned.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://music.youtube.com/search?q=" + query))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            return true;
        } catch (Exception e) {
            Logger.logError(new Exception("No Play Store Music app and WebBrowser", e), Severity.INFO);
        }

        return false;
    }

    public static int getNavigationBarHeight(@NonNull Context context) {
        // The system dimension is used only when hasNavigationBar detects a bar, so a device that
        // hides it gets 0 even though the resource exists.
        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            // The dimension is looked up by name in the framework package. A missing resource
            // gives id 0, and so a height of 0.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    public static int getStatusBarHeight(@NonNull Context context) {
        Resources resources = context.getResources();
        // No presence check is made here: the status bar dimension is returned whenever the
        // framework defines it.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static boolean hasNavigationBar(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display d = windowManager.getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // Compares the full display size with the size reported for apps, and any shortfall in
            // either dimension is taken as a navigation bar. For example, a real 1080x2340 display
            // reporting 1080x2214 falls 126 pixels short in height and gives true.
            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }
        return false;
    }

    @Nullable
    public static Rect getScreenRect(@NonNull Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            Display d = windowManager.getDefaultDisplay();
            // getRealMetrics gives the full physical size, including system bars, in the current
            // orientation. Any failure returns null.
            d.getRealMetrics(dm);
            return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        } catch (Exception ignore) {
        }
        return null;
    }

    public static int getScreenPixelBudget(@NonNull Context context) {
        Rect rect = getScreenRect(context);
        if (rect != null) {
            // This is the square root of one and a half times the screen area. A 1080x1920 screen
            // gives sqrt(3110400), about 1763.6, which the cast truncates to 1763. A null rect
            // gives 0.
            return (int) Math.sqrt(1.5 * rect.width() * rect.height());
        }
        return 0;
    }

    public static boolean isLandscape(final Activity activity) {
        final int orientation = getScreenOrientation(activity);
        // Both landscape directions count. Portrait and unspecified results do not.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    // Maps the current configuration and display rotation to an ActivityInfo screen orientation
    public static int getScreenOrientation(final Activity activity) {
        // Rotation is measured from the device's natural orientation, so the same rotation value
        // means different things on devices that are naturally portrait and on those that are
        // naturally landscape.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;

        // In portrait, ROTATION_0 and ROTATION_270 give normal portrait and 90 or 180 give reverse
        // portrait. In landscape, ROTATION_0 and ROTATION_90 give normal landscape and 180 or 270
        // give reverse. For example, portrait at ROTATION_180 yields REVERSE_PORTRAIT.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // Reached when the configuration reports neither portrait nor landscape, for example an
        // undefined orientation.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Deprecated
    public static boolean isMainThread() {
        // Compares the main looper's thread with the calling thread by identity.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isHuaweiVogL29() {
        // Needs both the manufacturer match and the model token in the string
        // RadioApi.getUserAgent returns. That string is uppercased with the US locale so the test
        // does not depend on the device language.
        return isHuawei() && RadioApi.getUserAgent().toUpperCase(Locale.US).contains("VOG-L29");
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    public static boolean isHonor() {
        return Build.MANUFACTURER.toLowerCase().contains("honor");
    }

    public static boolean isSony() {
        return Build.MANUFACTURER.toLowerCase().contains("sony");
    }

    public static boolean isOnePlus() {
        return Build.MANUFACTURER.toLowerCase().contains("oneplus");
    }

    public static boolean isOppo() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo");
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    public static boolean isLeEco() {
        return Build.MANUFACTURER.toLowerCase().contains("letv");
    }

    public static boolean isVivo() {
        return Build.MANUFACTURER.toLowerCase().contains("vivo");
    }

    public static boolean isGoogle() {
        return Build.MANUFACTURER.toLowerCase().contains("google");
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags 0 request no extra package details. Only NameNotFoundException is caught, so
            // other runtime exceptions reach the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPlayerActive(Context context) {
        // The context argument is not used; the answer comes only from PlayerService.isRunning.
        return PlayerService.isRunning();
    }

    public static boolean isServiceStarted(@NonNull Context context, Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                // Integer.MAX_VALUE asks for every running service the system will report.
                // Services are matched by fully qualified class name, and only one with the
                // started flag counts, so a bound but not started instance gives false. Any
                // exception gives false.
                List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
                if (runningServices != null) {
                    for (ActivityManager.RunningServiceInfo service : runningServices) {
                        if (serviceClass.getName().equals(service.service.getClassName()) && service.started) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean isServiceForeground(@NonNull Context context, Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                // Same scan as isServiceStarted, but the foreground flag decides the match.
                List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
                if (runningServices != null) {
                    for (ActivityManager.RunningServiceInfo service : runningServices) {
                        if (serviceClass.getName().equals(service.service.getClassName()) && service.foreground) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean isAggressivePowerManager(boolean includeSamsung) {
        if (includeSamsung) {
            // With includeSamsung, three manufacturer checks decide; without it, two.
            return isSamsung() || isOnePlus() || isGoogle();
        } else {
            return isOnePlus() || isGoogle();
        }
    }

    public static boolean canRunInBackground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before Android 10, three manufacturers are treated as unable to run in the
            // background. From Android 10 on, every device passes.
            return !isHuawei() && !isXiaomi() && !isHonor();
        } else {
            return true;
        }
    }

    public static boolean isBackgroundRestricted(@Nullable Context context) {
        // isBackgroundRestricted exists from Android 9, so earlier versions and a null context
        // return false without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context != null) {
            try {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (manager != null) {
                    return manager.isBackgroundRestricted();
                }
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    public static boolean isIgnoringBatteryOptimizations(@Nullable Context context) {
        if (context != null) {
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // A null context, a missing PowerManager or an error (logged at ERROR) all
                    // report false, meaning not exempt. isNotIgnoringBatteryOptimizations
                    // therefore returns true in each of those cases.
                    return pm.isIgnoringBatteryOptimizations(context.getPackageName());
                }
            } catch (Exception ex) {
                Logger.logError(ex, Severity.ERROR);
            }
        }
        return false;

    }

    public static boolean isNotIgnoringBatteryOptimizations(@Nullable Context context) {
        return !isIgnoringBatteryOptimizations(context);
    }

    @SuppressLint("NewApi")
    public static boolean isPowerSaveMode(@Nullable Context context) {
        // Power-save state is read only on the manufacturers that isAggressivePowerManager(true)
        // accepts. On any other device, or with a null context, the result is false even when
        // power saving is on.
        if (isAggressivePowerManager(true) && context != null) {
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    return powerManager.isPowerSaveMode();
                }
            } catch (Exception ex) {
                Logger.logError(ex, Severity.WARNING);
            }
        }
        return false;
    }

    // Returns 1 when A2DP is connected, 0 when not, and 2 on Android 13+ when the state cannot be read
    @SuppressLint("MissingPermission")
    public static int isA2dpConnected() {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The ternary applies to the whole && chain, so a null adapter, a disabled adapter or
            // any A2DP state other than connected yields 0.
            return mBluetoothAdapter != null
                    && mBluetoothAdapter.isEnabled()
                    && mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.A2DP)
                    == BluetoothHeadset.STATE_CONNECTED ? 1 : 0;
        } catch (Exception ignore) {
        }
        // Reached only when reading the adapter throws, for example when a permission is missing.
        // Before Android 13 that case reads as 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return 2;
        }
        return 0;
    }

    public static boolean hasWiredHeadset(@NonNull Context context) {
        try {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager != null) {
                for (AudioDeviceInfo deviceInfo : manager.getDevices(AudioManager.GET_DEVICES_ALL)) {
                    // Only the two wired headphone and headset types count. Errors are logged at
                    // WARNING and give false.
                    if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                            deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex, Severity.WARNING);
        }
        return false;
    }

    public static boolean openUrl(@NonNull Context context, @NonNull String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any URI string is handed to the system. True when an activity started; no handler or
            // any other exception gives false.
            context.startActivity(intent);
            return true;
        } catch (Exception ignore) {
        }

        return false;
    }

    @Nullable
    public static Exception openUrlInChrome(@NonNull Context context, @NonNull String url) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The first attempt pins the intent to the browser package. On failure the package is
            // cleared, and the same intent is retried below so the system can choose a handler.
            try {
                intent.setPackage("com.android.chrome");
                context.startActivity(intent);
                return null;
            } catch (Exception ignore) {
                // Chrome not available, let the system pick a handler
                intent.setPackage(null);
            }
        } catch (Exception e) {
            return e;
        }
        // Returns null on success and otherwise the exception from this retry. An exception while
        // building the intent was already returned above.
        try {
            context.startActivity(intent);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Nullable
    public static Spanned resolveHtmlString(@NonNull Context context, @Nullable String value) {
        String resolved = resolveStringResource(context, value);
        // Resolves a $name reference first, then parses the result as HTML; null input stays null.
        return resolved != null ? SystemCompat.fromHtml(resolved) : null;
    }

    @Nullable
    public static String resolveStringResource(@NonNull Context context, @Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                // A value "$foo" is looked up as a string resource named foo in the app package
                // and replaced by its text. An unknown name (id 0), a value without the prefix, an
                // empty or null value, or any lookup error returns the input unchanged, "$"
                // included.
                if (value.startsWith("$")) {
                    int resource = context.getResources()
                            .getIdentifier(value.substring(1), "string", context.getPackageName());
                    if (resource != 0) {
                        return context.getResources().getString(resource);
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return value;
    }

    public static void openSystemSettings(@Nullable Context context) {
        if (context != null) {
            try {
                // A null context does nothing. A failure is logged twice: once with a message and
                // once at WARNING.
                context.startActivity(new Intent(Settings.ACTION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception ex) {
                Logger.logError(ex, "VariousHelper.openSystemSettings: e=" + ex);
                Logger.logError(ex, Severity.WARNING);
            }
        }
    }

    public static void shareStation(@NonNull Activity activity, @NonNull Station station) {
        try {
            // The body embeds the station name and a store link carrying an encoded source
            // referrer. Any failure, such as a missing string resource, is dropped silently.
            String body = activity.getString(R.string.share_station_body,
                    station.name,
                    "https://play.google.com/store/apps/details?id=com.hv.galsarel&referrer=source%3Dshare_station");
            ShareCompat.IntentBuilder.from(activity)
                    .setType("text/plain")
                    .setSubject(activity.getString(R.string.share_station_title, station.name))
                    .setText(body)
                    .setChooserTitle(activity.getString(R.string.player_menu_share))
                    .startChooser();
        } catch (Exception ignored) {
        }
    }

    public static void sendDirectContactEmail(@NonNull Activity activity, @Nullable String subject) {
        // A null subject becomes empty text before it is formatted into the subject template. No
        // diagnostic block is attached, and the default recipient is used.
        final String title = subject == null ? "" : subject;
        sendSupportEmail(activity, activity.getString(R.string.report_list_direct_contact_subject, title), null,
                "\n" + activity.getString(R.string.report_list_direct_contact_message));
    }

    public static void sendProblemReport(@NonNull Activity activity, String type) {
        String extra = "\n" + activity.getString(R.string.report_station_other_problem_body)
                + "\n\n--\n" + activity.getString(R.string.support_mail_info_diagnostic)
                + buildDiagnosticInfo(activity);

        // The subject joins a fixed prefix, the caller's type and the current epoch milliseconds,
        // so reports sent at different moments get distinct subjects.
        sendSupportEmail(activity, "Galsarel | Problem | " + type + " | " + System.currentTimeMillis(), null, extra);
    }

    public static void sendSupportInfoEmail(@NonNull Activity activity) {
        String extra = "\n" + activity.getString(R.string.support_mail_info)
                + "\n\n--\n" + activity.getString(R.string.support_mail_info_diagnostic)
                + buildDiagnosticInfo(activity);

        // A null subject and recipient make sendSupportEmail fall back to its defaults.
        sendSupportEmail(activity, null, null, extra);
    }

    public static void sendDiagnosticEmail(@NonNull Activity activity,
                                           @Nullable String subject, @Nullable String recipient, boolean extended) {
        String extra = activity.getString(R.string.support_mail_info)
                + "\n\n--\n" + activity.getString(R.string.support_mail_info_diagnostic);

        // When not extended, everything before the first newline of the support text is cut and
        // the newline itself is kept, so "Intro\nDetails" becomes "\nDetails". If the text starts
        // with a newline or has none, start is 0 or -1 and the text is kept whole.
        if (!extended) {
            int start = extra.indexOf("\n");
            if (start > 0) {
                extra = extra.substring(start);
            }
        }

        // A newline is prefixed and the diagnostic block appended, so a trimmed body starts with
        // two newlines.
        sendSupportEmail(activity, subject, recipient, "\n" + extra + buildDiagnosticInfo(activity));
    }

    private static void sendSupportEmail(@NonNull Activity activity,
                                         @Nullable String subject, @Nullable String emailTo, @Nullable String extra) {
        try {
            // An empty or null recipient or subject falls back to the built-in address or the
            // generic support title.
            if (TextUtils.isEmpty(emailTo)) {
                emailTo = "support@app.example";
            }
            if (TextUtils.isEmpty(subject)) {
                subject = activity.getString(R.string.support_mail_title);
            }

            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, extra);
            // The mailto: selector limits resolution to email apps, while the outer SEND intent
            // still carries the recipient, subject and body extras.
            i.setSelector(new Intent(Intent.ACTION_SENDTO)
                    .setData(Uri.parse("mailto:")));

            // When no email app resolves, a plain-text share chooser is used instead, which any
            // text-sharing app may accept. Errors in either path are logged at WARNING.
            if (i.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(Intent.createChooser(i, "Email via..."));
            } else {
                ShareCompat.IntentBuilder.from(activity)
                        .setType("text/plain")
                        .addEmailTo(emailTo)
                        .setSubject(subject)
                        .setText(extra)
                        .setChooserTitle("Send Email")
                        .startChooser();
            }
        } catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
        }
    }

    public static boolean isAccessibilityTouchEnabled(Context context) {
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Both accessibility and touch exploration must be on. A null manager or any exception
            // gives false.
            return accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
        } catch (Exception ignore) {
        }
        return false;
    }

    public static float roundToFourDecimals(float number) {
        // Scales by 10000, rounds to the nearest integer and scales back: 1.23456f becomes
        // 12345.6, rounds to 12346, then 1.2346. The result is the nearest float to that decimal,
        // not an exact value.
        return Math.round(number * 10000f) / 10000f;
    }

    public static void showSoftKeyboard(@Nullable EditText editText) {
        if (editText != null) {
            try {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Flags 0 pass no SHOW_IMPLICIT or SHOW_FORCED hint. A null view and any error
                    // are ignored.
                    imm.showSoftInput(editText, 0);
                }
            } catch (Exception ignore) {
            }
        }
    }

    public static void hideSoftKeyboard(@Nullable EditText editText) {
        if (editText != null) {
            try {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Hiding goes through the view's window token, so it reaches the keyboard only
                    // while the view is attached to a window.
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            } catch (Exception ignore) {
            }
        }
    }

    public static void registerLocalReceiver(@Nullable Context context, @Nullable BroadcastReceiver receiver, @NonNull String action) {
        // A null context or receiver is a no-op. Registration and removal use the same
        // LocalBroadcastManager for the context, so a receiver added here is removed with
        // unregisterLocalReceiver.
        if (context == null || receiver == null) {
            return;
        }
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        } catch (Exception ignore) {
        }
    }

    public static void unregisterLocalReceiver(@Nullable Context context, @Nullable BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            // Removes the receiver from every filter it was registered with; errors are ignored.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception ignore) {
        }
    }

    public static void addTopInsetListener(@NonNull View view, @NonNull InsetListener listener) {
        // Defaults keepOnce to true, so the listener fires for the first insets only.
        addTopInsetListener(view, true, listener);
    }

    public interface InsetListener {
        /**
         * Receives the status bar top inset in pixels.
         */
        void onTopInset(int topInset);
    }

    /**
     * Last status bar inset seen by any installed listener, shared across all views; 0 until the
     * first insets arrive.
     */
    public static int topInset;

    public static void addTopInsetListener(@NonNull View view, boolean keepOnce, @NonNull InsetListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            // Only the status-bar top inset is taken. The static is written before the callback,
            // so the listener and later readers see the same value.
            topInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            listener.onTopInset(topInset);

            // Remove the listener after the first delivered insets
            if (keepOnce) {
                // Clearing the listener inside its own callback stops later inset passes from
                // reaching it. With keepOnce false it runs on every pass.
                ViewCompat.setOnApplyWindowInsetsListener(view, null);
            }
            // Returning the insets unconsumed lets child views still receive them.
            return windowInsets;
        });
    }

    private static String buildDiagnosticInfo(Context context) {
        // Builds the text block appended to support emails. The battery line reads as
        // background-restricted/not-ignoring-optimizations, for example "true/false". The serial
        // is the user id from Prefs, which getOrCreateUserUuid creates if none exists yet.
        return "\n\nGalsarel Radio " + BuildInfo.versionName() + " ("
                + BuildInfo.versionCode() + ")"
                + "\nAndroid Version: " + Build.VERSION.RELEASE
                + "\nPremium: " + new BillingPrefsStore(context).isPremium()
                + "\nDevice Model: " + Build.MANUFACTURER + "/" + Build.MODEL
                + "\nDevice Language: " + Locale.getDefault().toString()
                + "\nBattery: " + VariousHelper.isBackgroundRestricted(context) + "/" + VariousHelper.isNotIgnoringBatteryOptimizations(context)
                + "\nTime: " + System.currentTimeMillis() + " ("
                + DateFormats.nowDateTime() + ")"
                + "\nGalsarel Serial: " + Prefs.get(context).getOrCreateUserUuid()
                + "\n";
    }

    /**
     * A low-RAM device, as the system reports it.
     */
    public static boolean isLimitedDevice(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null ActivityManager counts as not low-RAM.
        return am != null && am.isLowRamDevice();
    }

    /**
     * A device that gets the plain system bars instead of edge-to-edge drawing: a low-RAM device, or
     * one before Lollipop.
     */
    public static boolean isCompatMode(@NonNull Context context) {
        return isLimitedDevice(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasColoredStatusBar(@NonNull android.app.Activity activity) {
        // The instanceof test guards the cast; any other activity type reports false.
        return activity instanceof com.hv.galsarel.proto.ActivityThemed
                && ((com.hv.galsarel.proto.ActivityThemed) activity).usesStatusBarColor();
    }

    /**
     * Toolbar icons get a flat background where the platform has no ripple.
     */
    public static boolean useFlatToolbarIcons() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isBlackThemeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Devices whose makers' native audio path is known to stutter, so they do better on AudioTrack.
     */
    public static boolean prefersAudioTrack() {
        // Three manufacturer substring checks, independent of the API-level checks below.
        return isHuawei() || isHonor() || isLeEco();
    }

    public static boolean hasAudioTrackSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasNativeAudioSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Whether a station's recent songs may be listed. No setting or config value in this tree limits
     * it, so it always may.
     */
    public static boolean isSongsListAllowed(@NonNull Context context) {
        return true;
    }


    /**
     * A text that the server sent for a popup or extra screen, as shown: the text itself, or ""
     * for none.
     */
    @NonNull
    public static String localize(@NonNull Context context, @Nullable String text) {
        return text != null ? text : "";
    }
}
