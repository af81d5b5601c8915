/*
 * Builds and reads the intents that start the app's screens and services. One method picks the
 * pending-intent kind by platform level; the others pull values from an incoming intent's extras
 * or deep-link URI and return null when the intent doesn't match. Each deep-link reader checks its
 * own action, scheme and host, so they can run in any order on the same intent. Only
 * consumeStartSource changes the intent: it removes the start-source extra, so a second call
 * returns null. startDashboard writes that same extra when it launches the dashboard.
 */
package app.cover;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.proto.PendingIntents;
import logging2.Logger;

public class IntentHelper {

    /**
     * From API 26 (O) on, a service started from the background has to be started as a foreground
     * service, so the pending intent is built with getForegroundService; older levels use
     * getService. Both take their flags from PendingIntents, and requestCode keeps apart pending
     * intents built from equal Intents.
     */
    public static PendingIntent createServicePendingIntent(Context ctx, Intent intent, int requestCode) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(ctx, requestCode, intent, PendingIntents.Companion.getPendingFlags());
        } else {
            return PendingIntent.getService(ctx, requestCode, intent, PendingIntents.Companion.getPendingFlags());
        }
    }

    /**
     * The page a web screen opens: the "url" extra, as WebViewActivity reads it.
     */
    @Nullable
    public static String getUrl(@NonNull Intent intent) {
        return intent.getStringExtra("url");
    }

    /**
     * The extra is removed whatever its value, so a later call on the same intent returns null.
     * Only the value "alarm" is returned; any other source, a missing extra or a null intent all
     * give null.
     */
    @Nullable
    public static String consumeStartSource(@Nullable Intent intent) {
        if (intent != null) {
            final String source = intent.getStringExtra("intent_start_source");
            if (source != null) {
                intent.removeExtra("intent_start_source");
                if ("alarm".equals(source)) {
                    return source;
                }
            }
        }

        return null;
    }

    /**
     * Reads a station id as a Long from a VIEW deep link, or returns null. Two forms are read: a
     * web link whose last path segment ends in "-<id>.html", and a custom-scheme link whose last
     * segment is the id itself.
     */
    @Nullable
    public static Long parseStationId(@NonNull Intent intent) {
        String action = intent.getAction();
        Uri intentData = intent.getData();

        // Stays empty unless a branch below fills it, and empty leads to a null result.
        String station_id_string = "";
        if (Intent.ACTION_VIEW.equals(action)) {
            // && binds tighter than ||, so any scheme with host radio-app.example passes, while
            // the galsarel scheme needs host station or radio.
            if (intentData != null
                    && ("radio-app.example".equals(intentData.getHost()) ||
                    "galsarel".equals(intentData.getScheme()) &&
                            ("station".equals(intentData.getHost()) || "radio".equals(intentData.getHost())))) {

                Logger.log("parseDeepLinkStationId: parsing URL: " + intentData);

                try {
                    // These tests search the whole URI string, so any of these paths appearing
                    // anywhere in it takes the null exit before parsing.
                    if (intentData.toString().contains("/purchase")) {
                        return null;
                    } else if (intentData.toString().contains("/open_app")) {
                        return null;
                    } else if (intentData.toString().contains("/play_station")) {
                        return null;
                    }

                    // Lowercasing lets "HTTPS" or "Http" links reach the web branch.
                    String scheme = intentData.getScheme();
                    if (scheme != null) {
                        switch (scheme.toLowerCase()) {
                            case "https":
                            case "http": {
                                // Web links end in "<name>-<id>.html"
                                String lastPathSegment = intentData.getLastPathSegment();
                                if (lastPathSegment != null) {
                                    // Example: for "rock-fm-1234.html", lastIndexOf("-") + 1 is 8
                                    // and lastIndexOf(".html") is 12, giving "1234". A segment
                                    // without ".html" gives an end index of -1, which throws and
                                    // is caught below.
                                    station_id_string = lastPathSegment.substring(
                                            lastPathSegment.lastIndexOf("-") + 1,
                                            lastPathSegment.lastIndexOf(".html"));
                                }
                                break;
                            }
                            case "galsarel":
                                // getHost is non-null here, because the outer test only admits
                                // URIs whose host equals one of the three named hosts.
                                if (intentData.getHost().equals("station") || intentData.getHost().equals("radio")) {
                                    station_id_string = intentData.getLastPathSegment();
                                    if (station_id_string == null) {
                                        station_id_string = "";
                                    }
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    // The cause is not logged, only a fixed message. The id string is still empty,
                    // so the method returns null.
                    Logger.logError(new RuntimeException("DeepLink Parse URL Exception"));
                }
            }
        }

        if (!station_id_string.isEmpty()) {
            try {
                // Non-numeric text such as "abc", or a value beyond the long range, throws
                // NumberFormatException and gives null.
                return Long.parseLong(station_id_string);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Unlike parseStationId, the last segment is returned unparsed and only for the galsarel
     * scheme, so it may be non-numeric.
     */
    @Nullable
    public static String getStationFromDeepLink(@NonNull Intent intent) {
        String action = intent.getAction();
        Uri intentData = intent.getData();

        // Only custom-scheme VIEW links with host station or radio are read; web links always give
        // null here.
        if (Intent.ACTION_VIEW.equals(action) &&
                intentData != null &&
                "galsarel".equals(intentData.getScheme()) &&
                ("station".equals(intentData.getHost()) || "radio".equals(intentData.getHost())) &&
                (intentData.getHost().equals("station") || intentData.getHost().equals("radio"))) {

            String station_id_string = intentData.getLastPathSegment();
            if (station_id_string != null) {
                return station_id_string;
            }
        }
        return null;
    }

    /**
     * Does not check the action. The scheme prefix is matched case-sensitively. Example:
     * ".../purchase/premium" gives "premium", ".../purchase" gives "", and ".../purchasex" gives
     * "x". Any query or fragment stays in the result, because the whole URI string is cut.
     */
    @Nullable
    public static String getPurchasePath(@NonNull Intent intent) {
        Uri intentData = intent.getData();

        if (intentData != null) {
            try {
                String uriString = intentData.toString();
                if (uriString.startsWith("https://radio-app.example/purchase") ||
                        uriString.startsWith("http://radio-app.example/purchase")) {
                    // indexOf finds the "/purchase" right after the host, since the prefix test
                    // has just matched there.
                    String fragment = uriString.substring(uriString.indexOf("/purchase") + "/purchase".length());
                    if (fragment.startsWith("/")) {
                        fragment = fragment.substring(1);
                    }
                    return fragment;
                }
            } catch (Exception ignore) {
            }
        }

        return null;
    }

    /**
     * Needs VIEW, the custom scheme and host "shortcut". For example, a link ending in "/play"
     * gives "play", and a link with no path gives null.
     */
    @Nullable
    public static String getShortcutId(@NonNull Intent intent) {
        String action = intent.getAction();
        Uri intentData = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && intentData != null && "galsarel".equals(intentData.getScheme())
                && "shortcut".equals(intentData.getHost()) && intentData.getHost().equals("shortcut")) {
            String fragment = intentData.getLastPathSegment();
            if (fragment != null) {
                return fragment;
            }
        }

        return null;
    }

    /**
     * NEW_TASK lets this start from a non-Activity context. SINGLE_TOP hands the intent to a
     * dashboard already on top instead of stacking a new one. NO_USER_ACTION stops the activity
     * being left from receiving onUserLeaveHint.
     */
    public static void startDashboard(@NonNull Context context, @NonNull String source) {
        Intent dashboardIntent = new Intent(context, DashBoardActivity.class);
        dashboardIntent.putExtra("intent_start_source", source);
        dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(dashboardIntent);
    }
}
