/*
 * Turns the alarm notification's switch, snooze and dismiss broadcasts into static calls on
 * AlarmPlayerService, and builds the PendingIntents that send them.
 */
package com.hv.galsarel.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hv.galsarel.services.AlarmPlayerService;

import com.hv.galsarel.proto.PendingIntents;

import logging2.Logger;

public class AlarmPlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action does nothing; an unknown action is logged but does nothing.
        if (intent != null) {
            String action = intent.getAction();
            Logger.log("AlarmPlayerReceiver: action=" + action);
            if (action != null) {
                switch (action) {
                    case "com.hv.galsarel.action.ACTION_SWITCH_TO_PLAYER":
                        AlarmPlayerService.switchAlarm();
                        break;
                    case "com.hv.galsarel.action.ALARM_SNOOZE":
                        AlarmPlayerService.snooze();
                        break;
                    case "com.hv.galsarel.action.ALARM_DISMISS":
                        AlarmPlayerService.dismiss();
                        break;
                }
            }
        }
    }

    /**
     * The alarm id is the request code, so each alarm gets its own PendingIntent; two actions for
     * the same alarm stay distinct because the intents differ by action.
     */
    public static PendingIntent createPendingIntent(Context context, String action, int alarmId) {
        return PendingIntent.getBroadcast(
                context,
                alarmId,
                new Intent(context, AlarmPlayerReceiver.class).setAction(action),
                PendingIntents.Companion.getPendingFlags()
        );
    }
}
