/*
 * Hides the player service's notification on any broadcast, without reading the intent.
 */
package com.hv.galsarel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hv.galsarel.services.PlayerService;

import util.log.LogHelper;

public class DeleteNotificationReceiver extends BroadcastReceiver {

    private final LogHelper.TagBuilder logger = LogHelper.create("DeleteNotificationReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerService.runOnService(PlayerService::hideNotification);
    }
}
