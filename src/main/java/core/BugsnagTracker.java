package core;

import android.content.Context;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Severity;

import logging2.LogListener;

/**
 * Sends what logging2.Logger receives to Bugsnag: messages as breadcrumbs, errors as reports with
 * the Severity passed among the arguments (ERROR when none is). After disable it sends nothing.
 */
public class BugsnagTracker extends LogListener {
    private volatile boolean enabled = true;
    private volatile boolean started = false;
    private String userId;

    public BugsnagTracker(Context context) {
    }

    public void setUserId(String userId) {
        enabled = true;
        this.userId = userId;
        if (started) {
            Bugsnag.setUserId(userId);
        }
    }

    public void disable() {
        enabled = false;
    }

    @Override
    public void log(String log, Object... args) {
        if (enabled && started) {
            Bugsnag.leaveBreadcrumb(log);
        }
    }

    @Override
    public void logError(Throwable t, Object... args) {
        if (!enabled || !started) {
            return;
        }
        Severity severity = Severity.ERROR;
        for (Object arg : args) {
            if (arg instanceof Severity) {
                severity = (Severity) arg;
            }
        }
        Bugsnag.notify(t, severity);
    }

    /**
     * Called once BugsnagInitializer has tried to start the client; nothing is sent before.
     */
    public boolean isStarted() {
        return started;
    }

    public void apply(BugsnagInitializer.BugsnagInitCallback result) {
        started = result.isStarted();
        if (started && userId != null) {
            Bugsnag.setUserId(userId);
        }
    }
}
