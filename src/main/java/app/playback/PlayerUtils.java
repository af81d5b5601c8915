/*
 * Helpers for player text and action labels. formatDuration renders a second count as a clock
 * string; isUserAction, getEventCategory and getActionCategory sort action strings into category
 * names, with getEventCategory checking its own lists first and passing to getActionCategory only
 * names that isUserAction accepts.
 */
package app.playback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class PlayerUtils {

    /**
     * Splits the seconds by repeated division into seconds, minutes, hours, days and 365-day
     * years, and shows the day and year parts only when non-zero. For example 93784 gives sec 4,
     * min 3, hrs 2, days 1 and prints "1days 02:03:04", while 3725 prints "01:02:05".
     */
    public static String formatDuration(int duration) {
        StringBuilder formattedTime = new StringBuilder();

        int sec = duration % 60;
        duration = (duration - sec) / 60;
        int min = duration % 60;
        duration = (duration - min) / 60;
        int hrs = duration % 24;
        duration = (duration - hrs) / 24;
        int days = duration % 365;
        int yrs = (duration - days) / 365;

        if (days == 0 && yrs == 0) {
            // Formats with the default locale, so digits follow the device's locale settings.
            formattedTime.append(String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, min, sec));
        } else if (yrs == 0) {
            formattedTime.append(String.format(Locale.getDefault(), "%ddays %02d:%02d:%02d", days, hrs, min, sec));
        } else {
            formattedTime.append(String.format(Locale.getDefault(), "%dyrs %ddays %02d:%02d:%02d", yrs, days, hrs, min, sec));
        }

        return formattedTime.toString();
    }

    /**
     * Returns true only for the listed names; matching is exact and case-sensitive, so any other
     * string is false.
     */
    public static boolean isUserAction(@NonNull String action) {
        switch (action) {
            case "receiver_play_pause":
            case "explore_item":
            case "receiver_next":
            case "receiver_play":
            case "receiver_prev":
            case "webview_url":
            case "notification_next":
            case "notification_prev":
            case "player_random":
            case "ms_queue":
            case "explore":
            case "af_back":
            case "widget_next":
            case "widget_prev":
            case "search":
            case "widget":
            case "app_uri_station":
            case "player_quality":
            case "schedule":
            case "js_interface":
            case "stories_explore":
            case "sleeptimer":
            case "ms_media_id":
            case "stories_search":
            case "webview_button":
            case "alarm_switch":
            case "stories_favorites":
            case "bt":
            case "fav":
            case "none":
            case "push":
            case "alarm":
            case "cast_connect":
            case "search_songs":
            case "ms_direct":
            case "player_next":
            case "player_play":
            case "player_prev":
            case "notification":
            case "deeplink":
            case "extra_menu":
            case "headset":
            case "af_back_duck":
            case "ms_random":
            case "ms_search":
            case "add_user_station":
            case "webview":
            case "ms_next":
            case "ms_play":
            case "ms_prev":
            case "autostart":
            case "extra_image":
            case "recent_stations":
            case "recent_songs":
            case "alarm_preview":
            case "explore_random":
            case "widget_random":
                return true;
            default:
                return false;
        }
    }

    /**
     * Names in the three explicit lists win first, so "player_quality" and "notification" give
     * "user" here directly. Other names go through isUserAction: accepted ones take
     * getActionCategory's answer, so "ms_next" gives "ms" and "explore_item" gives "system" since
     * getActionCategory does not list it, and all rejected names are "system".
     */
    public static String getEventCategory(@NonNull String action) {
        switch (action) {
            case "mini_player_stop":
            case "random":
            case "alarm_switch_to_player":
            case "player_quality":
            case "alarm_dismiss":
            case "alarm_snooze":
            case "station_changed":
            case "player_stop":
            case "notification":
            case "interstitial":
            case "bass_reinit":
                return "user";
            case "ms_pause":
            case "ms_play_pause":
            case "ms_stop":
                return "ms";
            case "stop_in_bg":
            case "stop_after_time":
                return "experiment";
            default:
                // "context_menu" is listed in getActionCategory but rejected by isUserAction, so
                // here it ends as "system".
                return isUserAction(action) ? getActionCategory(action) : "system";
        }
    }

    /**
     * Unlisted names default to "system".
     */
    public static String getActionCategory(@NonNull String action) {
        switch (action) {
            case "explore_next":
            case "explore_play":
            case "player_random":
            case "explore":
            case "search":
            case "player_quality":
            case "stories_explore":
            case "sleeptimer":
            case "stories_search":
            case "alarm_switch":
            case "stories_favorites":
            case "fav":
            case "queue":
            case "search_songs":
            case "player_next":
            case "player_play":
            case "player_prev":
            case "notification":
            case "add_user_station":
            case "context_menu":
            case "suggestion":
            case "actions_bar":
            case "recent_stations":
            case "recent_songs":
            case "alarm_preview":
            case "explore_random":
                return "user";
            case "ms_queue":
            case "ms_media_id":
            case "ms_direct":
            case "ms_random":
            case "ms_search":
            case "ms_next":
            case "ms_play":
            case "ms_prev":
                return "ms";
            default:
                return "system";
        }
    }

    /**
     * Returns its argument unchanged, null included.
     */
    @Nullable
    public static String passThroughString(@Nullable String text) {
        return text;
    }
}
