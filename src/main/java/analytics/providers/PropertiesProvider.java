/*
 * Collects install, device and preference facts as stored user properties, builds queue records
 * from them, and uploads queued records in batches through RadioApi.userProperties. All work runs
 * on one single-thread executor in submission order. The constructor's task creates the API client
 * and writes install-time facts as key/data rows in the PROPERTIES table of
 * AppEventContentProvider. setProperties stores labeled values the same way. When "App Force Flush
 * Settings" is present, storeProperties writes a QUEUE record that merges every stored row with
 * current consent and background-restriction values. flushQueue sends up to 50 records per
 * request, only after the first request has passed and with network, and queues itself again while
 * rows remain.
 */
package analytics.providers;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import api.RadioApi;
import app.cover.StringUtils;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;
import app.labels.StatLabels;

import com.bugsnag.android.Severity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.hv.galsarel.data.providers.AppEventContentProvider;
import com.hv.galsarel.proto.prefs.Prefs;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging2.Logger;
import analytics.AnalyticsEvent;
import analytics.AnalyticsProvider;
import analytics.EventProperties;
import util.log.LogHelper;

public class PropertiesProvider extends AnalyticsProvider {

    private final LogHelper.TagBuilder log = LogHelper.create("AppPropertiesProvider");

    /**
     * One thread keeps property writes, record building and uploads in order, so a flush sees
     * records stored by earlier tasks.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("AppPropertiesProvider Task"));
    private final Context appContext;
    /**
     * Set by the constructor's task, which runs before any flush task on the same executor.
     */
    private RadioApi api;
    private Gson gson;

    public PropertiesProvider(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
        runAsync(() -> {
            api = RadioApi.with(appContext);
            ContentValues cv = new ContentValues();
            // The fingerprint is stored only when hashes are returned, joined with commas.
            String[] signatureHashes = VariousHelper.getSignatureHashes(appContext);
            if (signatureHashes != null) {
                cv.put(normalizeKey("App Fingerprint"), StringUtils.joinStrings(signatureHashes, ","));
            }
            // Stored as "1" or "0" from the isPackageInstalled result.
            cv.put(normalizeKey("Play Store"), VariousHelper.isPackageInstalled(decodeBase64Xor(""), appContext) ? "1" : "0");
            String installerPackageName = appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName());
            if (installerPackageName != null) {
                cv.put(normalizeKey("Installer Package"), installerPackageName);
            }
            // Play Services status is reduced to a code: SUCCESS "1", updating "2", update
            // required "3", disabled "4", invalid "5", and missing or any other result "0".
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
            String playServices;
            switch (result) {
                case ConnectionResult.SERVICE_UPDATING:
                    playServices = "2";
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    playServices = "3";
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    playServices = "4";
                    break;
                case ConnectionResult.SERVICE_INVALID:
                    playServices = "5";
                    break;
                case ConnectionResult.SUCCESS:
                    playServices = "1";
                    break;
                case ConnectionResult.SERVICE_MISSING:
                default:
                    playServices = "0";
                    break;
            }
            cv.put(normalizeKey("Play Services"), playServices);
            Prefs prefs = Prefs.getInstance(appContext);
            String fcmToken = prefs.getFcmToken();
            if (fcmToken != null) {
                cv.put(normalizeKey("Registration ID"), fcmToken);
            }
            String hcmToken = prefs.getHcmToken();
            if (hcmToken != null) {
                cv.put(normalizeKey("Registration ID HCM"), hcmToken);
            }
            String referrer = prefs.getString("install_referrer");
            if (referrer != null) {
                cv.put(normalizeKey("Referrer"), referrer);
            }
            // A rate of 0 or below means none was chosen and is not stored.
            int userRate = prefs.getUserSelectedRate();
            if (userRate > 0) {
                cv.put(normalizeKey("User Rate"), userRate);
            }
            // Notification choices are stored as 1 or 0, and the loop below turns them into "1" or
            // "0" text.
            cv.put(normalizeKey("Allow Push Notifications Promo"), prefs.isPushNotificationsPromo() ? 1 : 0);
            cv.put(normalizeKey("Allow Push Notifications News"), prefs.isPushNotificationsNews() ? 1 : 0);
            cv.put(normalizeKey("Allow Email Notifications Promo"), prefs.isMailNotificationsPromo() ? 1 : 0);
            cv.put(normalizeKey("Allow Email Notifications News"), prefs.isMailNotificationsNews() ? 1 : 0);
            if (cv.size() > 0) {
                // Each entry becomes its own row in the properties table, with the value read back
                // as a string, e.g. User Rate 4 is stored as "4".
                for (String key : cv.keySet()) {
                    ContentValues propertyRow = new ContentValues();
                    propertyRow.put("key", key);
                    propertyRow.put("data", cv.getAsString(key));
                    appContext.getContentResolver().insert(AppEventContentProvider.getContentUri(AppEventContentProvider.PROPERTIES), propertyRow);
                }
            }
        });
    }

    /**
     * submit wraps the task in a Future that is never read, so an exception thrown by a task ends
     * that task without being rethrown.
     */
    private void runAsync(Runnable runnable) {
        executor.submit(runnable);
    }

    /**
     * Builds one JSON array from the raw queued strings, e.g. rows {a} and {b} become "[{a},{b}]",
     * sends it, and on success asks the provider to delete through lastId.
     */
    private void flushQueue() {
        runAsync(() -> {
            // Nothing is sent until the first request has passed and the device is online; the
            // queue is kept for a later flush.
            if (Prefs.getInstance(appContext).isFirstRequestPassed()) {
                if (VariousHelper.isNetworkConnected(appContext)) {
                    boolean hasMore = false;
                    StringBuilder json = new StringBuilder();
                    long lastId = 0;
                    json.append("[");
                    // Ascending ids with LIMIT 50 take the oldest 50 records, so lastId ends as
                    // the highest id in this batch.
                    Cursor cursor = appContext.getContentResolver().query(AppEventContentProvider.getContentUri(AppEventContentProvider.QUEUE), new String[]{"", "data"}, null, null, "_id ASC LIMIT 50");
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                lastId = cursor.getLong(0);
                                json.append(cursor.getString(1)).append(",");
                            } while (cursor.moveToNext());
                            // Drops the trailing comma left by the loop, e.g. "[{a},{b}," becomes
                            // "[{a},{b}".
                            json.setLength(json.length() - 1);
                        }
                        cursor.close();
                    }

                    json.append("]");
                    // A length of 2 means only "[]" was built, so there is nothing to send.
                    if (json.length() > 2) {
                        JsonArray jsonArray = getGson().fromJson(json.toString(), JsonArray.class);
                        if (api.userProperties(jsonArray).isSuccess()) {
                            if (lastId > 0) {
                                // The content provider receives lastId as the only selection
                                // argument and decides which rows it removes; the remaining count
                                // is checked only when it does not return -1.
                                if (appContext.getContentResolver().delete(AppEventContentProvider.getContentUri(AppEventContentProvider.QUEUE), "", new String[]{Long.toString(lastId)}) != -1) {
                                    Cursor countCursor = appContext.getContentResolver().query(AppEventContentProvider.getContentUri(AppEventContentProvider.QUEUE), new String[]{"COUNT(*)"}, null, null, null);
                                    if (countCursor != null) {
                                        if (countCursor.moveToFirst()) {
                                            hasMore = (countCursor.getInt(0) > 0);
                                        }
                                        countCursor.close();
                                    }
                                }
                            }
                        }
                    }
                    if (hasMore) {
                        // Queues a new flush task instead of looping, so tasks already waiting on
                        // the executor run between batches.
                        flushQueue();
                    }
                }
            }
        });
    }

    /**
     * Used only on the executor thread; serializeNulls keeps null values such as "support" in the
     * JSON as null.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .serializeNulls()
                    .create();
        }
        return gson;
    }


    /**
     * Builds one queue record from the given properties, every stored property row and current
     * live values, inserts it into the queue and returns the values it inserted.
     */
    private ContentValues storeProperties(String key, Map<String, Object> properties) {
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, String> execProperties = new LinkedHashMap<>();
        Map<String, String> setProperties = new LinkedHashMap<>();
        ContentValues cv = new ContentValues();
        Set<String> props_set = properties.keySet();
        for (String propKey : props_set) {
            // With key "set" (the only key used here) properties join the set map; any other key
            // collects them under that key instead.
            if (key.equals("set")) {
                // Each value must be non-null, since toString is called on it directly.
                setProperties.put(normalizeKey(propKey), properties.get(propKey).toString());
            } else {
                execProperties.put(normalizeKey(propKey), properties.get(propKey).toString());
            }
        }

        // Stored rows are added after the passed properties, so a stored key replaces a passed
        // value with the same key; rows with an empty key are skipped.
        Cursor cursor = appContext.getContentResolver().query(AppEventContentProvider.getContentUri(AppEventContentProvider.PROPERTIES), new String[]{"key", "data"}, null, null, "");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String cKey = cursor.getString(0);
                    if (!TextUtils.isEmpty(cKey)) {
                        setProperties.put(cKey, cursor.getString(1));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }


        // isBackgroundRestricted exists from Android P on, so older devices send no such property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    setProperties.put(normalizeKey("Background Restricted"), activityManager.isBackgroundRestricted() ? "1" : "0");
                }
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
        }
        Prefs prefs = Prefs.getInstance(appContext);
        // null when the preference was never set; otherwise "1" or "0" from the check.
        setProperties.put("support", prefs.hasSupportCommunication() ? (prefs.checkSupportCommunication() ? "1" : "0") : null);
        setProperties.put("advertising", prefs.isPersonalizedAds() ? (prefs.checkPersonalizedAds() ? "1" : "0") : null);
        setProperties.put("consent_status", prefs.getPropertiesConsentStatus() == 1 ? "1" : "0");
        setProperties.put("consent_provider", prefs.getPropertiesConsentProvider());
        // The flush trigger key is removed, so it never appears in the uploaded set.
        setProperties.remove(normalizeKey("App Force Flush Settings"));
        if (execProperties.size() > 0) {
            data.put(key, execProperties);
        }
        if (setProperties.size() > 0) {
            data.put("set", setProperties);
        }
        // The record's shape is {"<key>": {...}, "set": {...}, "time": millis}; empty maps are
        // left out, so here usually only set and time.
        data.put("time", System.currentTimeMillis());
        cv.put("data", getGson().toJson(data));
        appContext.getContentResolver().insert(AppEventContentProvider.getContentUri(AppEventContentProvider.QUEUE), cv);
        return cv;
    }

    private String normalizeKey(String event) {
        return event.toLowerCase(Locale.ROOT).replaceAll(" ", "_");
    }

    /**
     * Base64-decodes the input, turns the bytes into text with the platform charset, then XORs
     * every char with 5.
     */
    private static String decodeBase64Xor(String base64) {
        char[] chars = new String(Base64.decode(base64, Base64.DEFAULT)).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ 5);
        }
        return String.valueOf(chars);
    }

    /**
     * User properties are this provider's only input; events are not recorded.
     */
    @Override
    public void trackEvent(AnalyticsEvent event) {
        // ignore
    }

    @Override
    public void flush() {
        flushQueue();
    }

    /**
     * Work runs on the executor; only labels listed in StatLabels.LABELS with non-null values are
     * stored, each as its own row under a normalized key.
     */
    @Override
    public void setProperties(@NonNull EventProperties properties) {
        runAsync(() -> {
            Map<String, Object> props = new LinkedHashMap<>();
            for (String label : StatLabels.LABELS) {
                Object value = properties.getProperty(label);
                if (value != null) {
                    ContentValues propertyRow = new ContentValues();
                    propertyRow.put("key", normalizeKey(label));
                    propertyRow.put("data", value.toString());
                    appContext.getContentResolver().insert(AppEventContentProvider.getContentUri(AppEventContentProvider.PROPERTIES), propertyRow);
                }
            }
            // A queue record is built only when this value is present; other label changes are
            // stored and wait for a later record.
            Object value = properties.getProperty("App Force Flush Settings");
            if (value != null) {
                props.put(normalizeKey("App Force Flush Settings"), value);
            }

            if (props.size() > 0) {
                storeProperties("set", props);
            }
            // After storing, the queue is counted and a flush is queued if any records remain, so
            // older pending records are sent even when no new record was built.
            boolean hasMore = false;
            Cursor countCursor = appContext.getContentResolver().query(AppEventContentProvider.getContentUri(AppEventContentProvider.QUEUE), new String[]{"COUNT(*)"}, null, null, null);
            if (countCursor != null) {
                if (countCursor.moveToFirst()) {
                    hasMore = (countCursor.getInt(0) > 0);
                }
                countCursor.close();
            }
            if (hasMore) {
                flushQueue();
            }
        });
    }
}
