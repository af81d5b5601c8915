/*
 * Takes the platform AlarmClock intents for setting and listing alarms, forwards each to the
 * dashboard screen under an app-specific action, and then closes at once. For ACTION_SET_ALARM the
 * hour and minutes are range-checked and the message is copied when present. A null action is
 * logged as a warning, and any exception raised while handling is logged as well. finish runs on
 * every path.
 */
package com.hv.galsarel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;

import com.bugsnag.android.Severity;


import logging2.Logger;

import events.ScreenViewEvent;

public class AlarmApiCalls extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Context appContext = getApplicationContext();

        try {

            final Intent intent = getIntent();

            String action = intent == null ? null : intent.getAction();

            // Actions other than the two handled cases fall through the switch and are ignored.
            if (action != null) {

                switch (action) {
                    case AlarmClock.ACTION_SET_ALARM: {

                        // -1 marks a value that was absent or out of range, and both extras are
                        // sent either way. E.g. EXTRA_HOUR 25 with EXTRA_MINUTES 30 forwards hour
                        // -1 and minutes 30.
                        int setHour = -1;
                        int setMinutes = -1;
                        String setMessage = null;

                        if (intent.hasExtra(AlarmClock.EXTRA_HOUR)) {
                            final int hour = intent.getIntExtra(AlarmClock.EXTRA_HOUR, -1);
                            if (hour >= 0 && hour <= 23) {
                                setHour = hour;
                            }
                        }

                        if (intent.hasExtra(AlarmClock.EXTRA_MINUTES)) {
                            final int min = intent.getIntExtra(AlarmClock.EXTRA_MINUTES, -1);
                            if (min >= 0 && min <= 59) {
                                setMinutes = min;
                            }
                        }

                        if (intent.hasExtra(AlarmClock.EXTRA_MESSAGE)) {
                            setMessage = intent.getStringExtra(AlarmClock.EXTRA_MESSAGE);
                        }

                        Intent launcher = new Intent(appContext, DashBoardActivity.class);
                        launcher.setAction("com.hv.galsarel.SET_ALARM");
                        launcher.putExtra(AlarmClock.EXTRA_HOUR, setHour);
                        launcher.putExtra(AlarmClock.EXTRA_MINUTES, setMinutes);
                        // The message extra is added only when present, so the dashboard can tell
                        // "no message" from an empty one.
                        if (setMessage != null) {
                            launcher.putExtra(AlarmClock.EXTRA_MESSAGE, setMessage);
                        }
                        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launcher);

                        break;
                    }
                    case AlarmClock.ACTION_SHOW_ALARMS: {

                        Intent launcher = new Intent(appContext, DashBoardActivity.class);
                        launcher.setAction("com.hv.galsarel.SHOW_ALARMS");
                        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launcher);

                        break;
                    }
                }

            } else {
                Logger.logError(new RuntimeException("AlarmApiCalls: empty action"), Severity.WARNING);
            }

        } catch (Exception ex) {
            Logger.logError(ex, Severity.WARNING);
        } finally {
            // In finally, so the screen closes after success, after an unknown or null action, and
            // after an exception.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.log.Logger.dispatchMessage(new ScreenViewEvent("AlarmApi", this));
    }
}
