/*
 * Passes app analytics and user properties on to Firebase Analytics. The constructor starts
 * FirebaseApp, then reads theme, icon, autoplay and startup-screen settings and sends them through
 * setProperties as user properties. trackEvent routes by event name: login becomes Firebase's
 * "login" with a method, a fixed list is dropped, "Station Played" gets a numeric duration, and
 * "Screen Viewed" becomes the standard screen_view event. All other events go through logEvent,
 * which normalizes names and packs values into a Bundle. The FirebaseAnalytics instance is created
 * lazily on first use with the user id set once.
 */
package analytics.providers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.theme.ThemeHelper;

import com.bugsnag.android.Severity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hv.galsarel.proto.DurationInfo;
import com.hv.galsarel.proto.prefs.Prefs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.firebase.FirebaseApp;
import logging2.Logger;
import analytics.AnalyticsEvent;
import analytics.AnalyticsProvider;
import analytics.EventProperties;
import util.log.LogHelper;

public class FirebaseProvider extends AnalyticsProvider {

    private final LogHelper.TagBuilder log = LogHelper.create("FireBaseEventProvider");

    private final Context appContext;
    private final String userId;
    private FirebaseAnalytics analytics;

    public FirebaseProvider(@NonNull Context context, @NonNull String userId) {
        this.appContext = context.getApplicationContext();
        this.userId = userId;
        try {
            // An initialization failure is only logged at info level, and construction continues
            // to the property setup below.
            FirebaseApp.initializeApp(appContext);
        } catch (Exception e) {
            Logger.logError(e, Severity.INFO);
        }

        Prefs prefs = Prefs.getInstance(context);
        EventProperties initProperties = new EventProperties();
        initProperties.put("Theme Name", ThemeHelper.getThemeDisplayName(context));
        initProperties.put("Theme Background", ThemeHelper.getThemeBgSimpleName(context));
        // Enabled maps to an empty string and disabled to "Off"; setProperties skips only null
        // values, so both are sent.
        initProperties.put("Theme Dynamic", prefs.isDynamicThemeV2() ? "" : "Off");
        initProperties.put("Icon Name", ThemeHelper.getIconName(context));
        initProperties.put("Autoplay On Start", prefs.isPlayerAutoPlayOnStart() ? "" : "Off");
        // Any stored value other than 1, including the default 0, reports "Home".
        if (prefs.getInt("startup_tab", 0) != 1) {
            initProperties.put("Startup Screen", "Home");
        } else {
            initProperties.put("Startup Screen", "Favorites");
        }

        // Calling setProperties here creates the FirebaseAnalytics instance through getAnalytics
        // during construction.
        setProperties(initProperties);

    }

    /**
     * params stays null when there are no properties, so Firebase gets the event with no
     * parameters.
     */
    private void logEvent(@NonNull String event, @Nullable Map<String, Object> eventProperties) {
        Bundle params = null;
        if (eventProperties != null && !eventProperties.isEmpty()) {
            try {
                params = new Bundle();
                for (String key : eventProperties.keySet()) {
                    Object value = eventProperties.get(key);
                    // Keeps Long, String and Integer types; Booleans become 1 or 0, other objects
                    // use toString, and null values are left out.
                    if (value instanceof Long) {
                        params.putLong(normalizeName(key), (Long) value);
                    } else if (value instanceof String) {
                        params.putString(normalizeName(key), (String) value);
                    } else if (value instanceof Integer) {
                        params.putInt(normalizeName(key), (Integer) value);
                    } else if (value instanceof Boolean) {
                        params.putInt(normalizeName(key), (Boolean) value ? 1 : 0);
                    } else if (value != null) {
                        params.putString(normalizeName(key), value.toString());
                    }
                }
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
        }
        getAnalytics().logEvent(normalizeName(event), params);
    }

    /**
     * Synchronized so concurrent first calls create only one instance and set the user id once.
     */
    private synchronized FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(appContext);
            analytics.setUserId(userId);
        }
        return analytics;
    }


    /**
     * Lowercases and turns spaces, dots and hyphens into underscores, e.g. "Theme Name" becomes
     * "theme_name" and "a.b-c" becomes "a_b_c".
     */
    private String normalizeName(String event) {
        return event.toLowerCase(Locale.ROOT).replaceAll(" ", "_").replaceAll("\\.", "_").replaceAll("-", "_");
    }

    @Override
    public void trackEvent(AnalyticsEvent event) {
        switch (event.getName()) {
            // Becomes Firebase's "login" event with the provider as "method"; without a Provider
            // property nothing is logged.
            case "Galsarel Login": {
                Object provider = event.getProperty("Provider");
                if (provider != null) {
                    Map<String, Object> fp = new LinkedHashMap<>();
                    fp.put("method", provider);
                    logEvent("login", fp);
                }
                break;
            }
            case "Flush Settings":
            case "Task Removed":
            case "New User":
            case "Leave Intro":
            case "Covers Search":
            case "Trim Memory":
            case "Startup Time":
            case "Playback Start":
            case "Playback Stop":
            case "Stations Plays Counter":
            case "Playing":
            case "First Seen":
            case "Intro Skipped":
                break;
            // A non-DurationInfo or missing Duration becomes 0; the copy replaces the object with
            // a long so logEvent sends it as a number rather than a string.
            case "Station Played": {
                Object durationObject = event.getProperty("Duration");
                long duration = 0;
                if (durationObject instanceof DurationInfo) {
                    duration = ((DurationInfo) durationObject).getDuration();
                }
                AnalyticsEvent newEvent = new AnalyticsEvent(event.getName());
                newEvent.putProperties(event.getProperties());
                newEvent.putProperty("Duration", duration);

                logEvent(newEvent.getName(), newEvent.getProperties());
                break;
            }
            case "Screen Viewed": {
                String screenName = event.getString("Screen Name", null);
                // The property must be an Activity or null, or the cast throws; the event is sent
                // only when both name and activity are present.
                Activity activity = (Activity) event.getProperty("Screen Activity");
                if (screenName != null && activity != null) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
                    params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
                    getAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
                }
                break;
            }
            default: {
                logEvent(event.getName(), event.getProperties());
            }
        }
    }

    @Override
    public void setProperties(@NonNull EventProperties properties) {
        // These keys are never set as Firebase user properties.
        List<String> ignore = new ArrayList<>();
        ignore.add("Referrer");
        ignore.add("App Force Flush Settings");
        ignore.add("Registration ID");

        if (properties.hasProperties()) {
            Map<String, Object> fp = properties.getProperties();
            Set<String> props_key = fp.keySet();
            for (String key : props_key) {
                if (ignore.contains(key)) {
                    continue;
                }
                Object value = fp.get(key);
                if (value != null) {
                    // Every value is sent as text under its normalized key, and null values are
                    // skipped.
                    getAnalytics().setUserProperty(normalizeName(key), value.toString());
                }
            }
        }
    }
}
