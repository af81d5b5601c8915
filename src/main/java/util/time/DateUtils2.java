/*
 * Converts date-time fields, with a 1-based month, to epoch milliseconds in the default time zone.
 */
package util.time;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DateUtils2 {
    private static final int INVALID_VALUE = -1;

    public static final int getInvalidValue() {
        return INVALID_VALUE;
    }

    public static final long toMillis(int pYear, int pMonth, int pDay, int pHour, int pMinute, int pSeconds) {
        Calendar calendar = new GregorianCalendar();
        // The calendar starts at the current instant and the six-field set leaves milliseconds
        // untouched, so they are zeroed first to keep results repeatable.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(pYear, pMonth - 1, pDay, pHour, pMinute, pSeconds);
        return calendar.getTime().getTime();
    }
}
