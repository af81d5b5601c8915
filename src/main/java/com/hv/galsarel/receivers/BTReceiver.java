package com.hv.galsarel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hv.galsarel.managers.BluetoothAppManager;

/**
 * The manifest's Bluetooth receiver: connects reach BluetoothAppManager while the app is not
 * running; it skips them while its own runtime receiver is registered.
 */
public class BTReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothAppManager.getInstance(context).handleReceive(context, intent, true);
    }
}
