/*
 * Gathers install, device and runtime details into one AppBasicInfo and passes it to a callback.
 * loadAppInfo runs every step inside a task given to ThreadUtils.executeInBackground, filling
 * fields from VariousHelper, Prefs, system services and the package manager, then calls
 * onInfoLoaded. The loader owns a single AppBasicInfo, so repeated calls overwrite its fields and
 * each callback gets that same instance, not a snapshot.
 */
package com.hv.galsarel.proto;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.hv.galsarel.proto.prefs.Prefs;

import app.cover.DateFormats;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;

public class AppInfoLoader {

    /**
     * Application context, so the background task holds no reference to whatever Activity or
     * Service the caller passed in.
     */
    private final Context context;

    private final String keyA = decode("");
    private final String keyB = decode("");
    private final String keyC = decode("");
    private final String keyD = decode("");
    /**
     * The same string as keyC; loadAppInfo compares against it to set fromPlayStore.
     */
    private final String installerPackage = keyC;

    /**
     * Created once per loader and reused by every loadAppInfo call.
     */
    private final AppBasicInfo info = new AppBasicInfo();

    /**
     * Fields keep the defaults shown here until loadAppInfo overwrites them. Below Android P
     * standbyBucket is never set. If the settings lookup throws, firebaseTestLab keeps its
     * previous value, which is null on the first load.
     */
    public static class AppBasicInfo {

        public boolean fromPlayStore = false;

        public boolean enabled = false;

        public long buildTime = 1768378881926L;
        public String buildDate = DateFormats.formatDateTime(1768378881926L);
        public String installReferrer = "Not Set";
        public String installer;
        public String deviceId = "Not Set";
        public String androidId = "Not Set";

        public String standbyBucket = null;
        public String[] packageInfos = null;

        public boolean lowRamDevice = false;

        public long userCreatedTime = 0;
        public String userId = null;
        public Boolean firebaseTestLab = null;

        public String deviceType = null;
    }

    public interface AppInfoCallback {
        void onInfoLoaded(@NonNull AppBasicInfo info);
    }

    public AppInfoLoader(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    // Base64-decodes the input and XORs every char with 3
    private static String decode(String code) {
        char[] chars = new String(Base64.decode(code, Base64.DEFAULT)).toCharArray();
        for (int x = 0; x < chars.length; x++) {
            chars[x] = (char) (chars[x] ^ 3);
        }
        return String.valueOf(chars);
    }

    @NonNull
    private static String describePackage(@NonNull Context context, @NonNull String pkg) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
            return pkg + " - " + pi.versionName + "/" + pi.versionCode;
        } catch (Exception ex) {
            return pkg + " - error: " + ex;
        }
    }

    public void loadAppInfo(@NonNull AppInfoCallback callbackHandler) {
        ThreadUtils.executeInBackground(() -> {
            info.installer = VariousHelper.getSignatureHash(context);
            info.deviceId = VariousHelper.getInstallerPackageName(context);
            info.androidId = VariousHelper.getPlayServicesStatus(context);
            // fromPlayStore is true only when the getSignatureHash result is non-null and equals
            // installerPackage.
            if (info.installer != null) {
                info.fromPlayStore = info.installer.equals(installerPackage);
            } else {
                info.fromPlayStore = false;
            }

            String savedInstallReferrer = Prefs.getInstance(context).getString("install_referrer");
            // A missing preference leaves the default "Not Set" in place instead of storing null.
            if (savedInstallReferrer != null) {
                info.installReferrer = savedInstallReferrer;
            }

            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                info.lowRamDevice = am.isLowRamDevice();
            }

            // App standby buckets exist only from Android P (API 28), so older releases skip this
            // block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    int bucket = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).getAppStandbyBucket();
                    // Bucket values without a case below stay as "Unknown (n)" with the raw
                    // number.
                    String sBucket = "Unknown (" + bucket + ")";
                    switch (bucket) {
                        case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
                            sBucket = "BUCKET_ACTIVE";
                            break;
                        case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
                            sBucket = "BUCKET_WORKING_SET";
                            break;
                        case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
                            sBucket = "BUCKET_FREQUENT";
                            break;
                        case UsageStatsManager.STANDBY_BUCKET_RARE:
                            sBucket = "BUCKET_RARE";
                            break;
                        case UsageStatsManager.STANDBY_BUCKET_RESTRICTED:
                            sBucket = "BUCKET_RESTRICTED";
                            break;
                    }
                    info.standbyBucket = sBucket;
                } catch (Exception e) {
                    // Any failure is stored as text so the remaining steps still run.
                    info.standbyBucket = "ERROR " + e;
                }
            }

            final Prefs prefs = Prefs.getInstance(context);
            info.userCreatedTime = prefs.getLong("user_uuid_created", 0);
            info.userId = prefs.getOrCreateUserUuid();

            try {
                String testLab = Settings.System.getString(context.getContentResolver(), "firebase.test.lab");
                // With the literal first, a missing setting (null) gives false rather than
                // throwing.
                info.firebaseTestLab = "true".equals(testLab);
            } catch (Exception ignore) {
            }

            info.deviceType = VariousHelper.isTelevision(context) ? "" : "Mobile";

            // describePackage turns an absent package into an error line, so the array always has
            // three entries.
            info.packageInfos = new String[]{
                    describePackage(context, "com.android.vending"),
                    describePackage(context, ""),
                    describePackage(context, "com.google.android.gms"),
            };

            // Called directly inside the background task, not posted to the main thread, so UI
            // work here must switch threads itself.
            callbackHandler.onInfoLoaded(info);
        });
    }

}
