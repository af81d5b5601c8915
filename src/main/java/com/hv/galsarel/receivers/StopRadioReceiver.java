package com.hv.galsarel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hv.galsarel.services.PlayerService;

import analytics.AnalyticsEvent;
import app.log.Logger;

public class StopRadioReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            intent.getStringExtra("source");
        }

        // The intent has no effect here. Any delivery runs the service's stopFromSleepTimer and
        // records the "Sleep Timer Done" event.
        PlayerService.runOnService(PlayerService::stopFromSleepTimer);
        Logger.dispatchMessage(new AnalyticsEvent("Sleep Timer Done"));
    }
}
