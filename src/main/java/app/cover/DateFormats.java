/*
 * Static helpers for calendar arithmetic and fixed-format timestamps, plus a nested formatter that
 * turns epoch-millisecond values into text using the device locale and 12/24-hour setting. The
 * static methods keep no state and work only on the Calendar or timestamp they are given.
 * DateTextFormatter reads its three locale formats once, in its constructor, so a later change to
 * the device settings reaches only formatters created after it.
 */
package app.cover;

import android.content.Context;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormats {

    /**
     * Changes the caller's calendar in place and leaves its date and time zone as they are, so it
     * then points at the start of that same day.
     */
    public static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The day's place in the app's seven-day strings ("1000001"): Monday 0 ... Sunday 6.
     */
    public static int dayOfWeekIndex(Calendar calendar) {
        // Calendar numbers Sunday 1 to Saturday 7. Adding 5 and taking the remainder mod 7 moves
        // Monday (2) to 0 and Sunday (1) to 6; for example, Wednesday (4) gives 9 % 7 = 2.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    public static String formatDateTime(long timestamp) {
        // SimpleDateFormat keeps mutable state, so a new instance per call lets any thread call
        // this. Locale.US keeps the digits ASCII whatever the device locale is, and the default
        // time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp));
    }

    public static String nowDateTime() {
        return formatDateTime(System.currentTimeMillis());
    }

    /**
     * Dates and times as the user's locale and 12/24-hour setting write them; null gives "".
     */
    public static class DateTextFormatter {
        private final DateFormat timeFormat;
        private final DateFormat dateFormat;
        private final DateFormat fullDateFormat;

        public DateTextFormatter(Context context) {
            timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
            fullDateFormat = android.text.format.DateFormat.getLongDateFormat(context);
        }

        public static DateTextFormatter create(Context context) {
            return new DateTextFormatter(context);
        }

        public String formatTimeOnly(@Nullable Long timestamp) {
            return timestamp == null ? "" : timeFormat.format(new Date(timestamp));
        }

        public String formatDateTimeLong(@Nullable Long timestamp) {
            // The date part and the time part come from separate formats joined by one space, so
            // their order is fixed here and does not follow the locale.
            return timestamp == null ? "" : dateFormat.format(new Date(timestamp)) + " " + timeFormat.format(new Date(timestamp));
        }

        public String formatDateFull(@Nullable Long timestamp) {
            return timestamp == null ? "" : fullDateFormat.format(new Date(timestamp));
        }

        /**
         * Month and day without the year, as the locale writes them ("December 17").
         */
        public String formatMonthDay(@Nullable Long timestamp) {
            if (timestamp == null) {
                return "";
            }
            // The default locale is read at call time, not taken from the Context used in the
            // constructor. getBestDateTimePattern then picks that locale's order and punctuation
            // for the month name and day on every call.
            Locale locale = Locale.getDefault();
            return new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, "MMMMd"), locale).format(new Date(timestamp));
        }
    }
}
