package com.hv.galsarel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.services.AlarmPlayerService;

import f7.AlarmModel;

import p8.ServiceStarter;

import v6.CrashReporter;

import w6.LogFactory;

public class StartAlarmReceiver extends BroadcastReceiver {

    private final LogFactory.Logger logger = LogFactory.getLogger("StartAlarmReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acquired before the intent is parsed. It is released here only when the intent carries
        // no alarm; on the start path this receiver does not release it.
        ServiceStarter.getInstance().acquire(context);
        AlarmModel alarm = BaseEntry.fromIntent(intent, AlarmModel.class);

        if (alarm != null) {
            CrashReporter.log("StartAlarmReceiver: startForegroundService -> AlarmPlayerService");
            new AlarmPlayerService.AlarmStartBuilder()
                    .setAlarm(alarm)
                    .start(context);
        } else {
            ServiceStarter.getInstance().release();
        }
    }
}
