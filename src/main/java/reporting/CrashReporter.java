package reporting;

import com.bugsnag.android.Severity;

import logging2.Logger;

/**
 * Crash reports: messages and errors go to the app's log (logging2.Logger).
 */
public class CrashReporter {

    public static void log(String message) {
        Logger.log(message);
    }

    public static void leaveBreadcrumb(String message) {
        Logger.log(message);
    }

    public static void report(Throwable e) {
        Logger.logError(e);
    }

    public static void report(Throwable e, Severity severity) {
        Logger.logError(e, severity);
    }
}
