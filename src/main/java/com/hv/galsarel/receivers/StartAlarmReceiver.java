package com.hv.galsarel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.services.AlarmPlayerService;

import f7.AlarmModel;

import p8.ServiceStarter;

import logging2.Logger;

import util.log.LogHelper;

public class StartAlarmReceiver extends BroadcastReceiver {

    private final LogHelper.TagBuilder logger = LogHelper.create("StartAlarmReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acquired before the intent is parsed. It is released here only when the intent carries
        // no alarm; on the start path this receiver does not release it.
        ServiceStarter.getInstance().acquire(context);
        AlarmModel alarm = BaseEntry.fromIntent(intent, AlarmModel.class);

        if (alarm != null) {
            Logger.log("StartAlarmReceiver: startForegroundService -> AlarmPlayerService");
            new AlarmPlayerService.AlarmStartBuilder()
                    .setAlarm(alarm)
                    .start(context);
        } else {
            ServiceStarter.getInstance().release();
        }
    }
}
