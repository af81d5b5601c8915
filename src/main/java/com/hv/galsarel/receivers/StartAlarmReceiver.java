/*
 * Starts the alarm player service for the alarm carried in the intent, holding a wake lock from
 * the moment the broadcast arrives.
 */
package com.hv.galsarel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.services.AlarmPlayerService;

import app.storage.AlarmItem;

import alarm.player.WakeLockManager;

import logging2.Logger;

import util.log.LogHelper;

public class StartAlarmReceiver extends BroadcastReceiver {

    private final LogHelper.TagBuilder logger = LogHelper.create("StartAlarmReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acquired before anything else so the device stays awake while the service starts; on the
        // success path this method leaves it held.
        WakeLockManager.getInstance().acquire(context);
        AlarmItem alarm = BaseEntry.fromIntent(intent, AlarmItem.class);

        if (alarm != null) {
            Logger.log("StartAlarmReceiver: startForegroundService -> AlarmPlayerService");
            new AlarmPlayerService.AlarmStarter()
                    .setAlarm(alarm)
                    .start(context);
        } else {
            // No alarm could be read from the intent, so the lock taken above is released here.
            WakeLockManager.getInstance().release();
        }
    }
}
