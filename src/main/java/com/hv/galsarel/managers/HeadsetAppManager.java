package com.hv.galsarel.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.bugsnag.android.Severity;
import com.hv.galsarel.proto.prefs.Prefs;

import logging2.Logger;

import util.log.LogHelper;

import app.player3.StationStartParams;
import app.player3.ServiceUtil;

/**
 * Starts playback when a wired headset is plugged in, if enabled in preferences.
 */
public class HeadsetAppManager extends BroadcastReceiver {

    private final LogHelper.TagBuilder logger = LogHelper.create("HeadsetAppManager");

    private final Context context;
    private final Prefs prefs;

    /**
     * Tracks registration so unregisterReceiver is never called for a receiver that isn't
     * registered, which would throw IllegalArgumentException.
     */
    private boolean registered = false;

    public HeadsetAppManager(@NonNull Context context, @NonNull Prefs prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    /**
     * Registers the receiver if the feature is enabled and not already registered.
     * Safe to call multiple times.
     */
    public synchronized void register() {
        if (registered) return;

        // If registration fails, the error is logged and the flag stays false, so a later call
        // tries again.
        if (prefs.isPlayerAutoPlayOnHeadset()) {
            try {
                final IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                context.registerReceiver(this, filter);
                registered = true;
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
        }
    }

    /**
     * Unregisters the receiver if currently registered.
     * Safe to call multiple times.
     */
    public synchronized void unregister() {
        if (!registered) return;

        try {
            context.unregisterReceiver(this);
        } catch (Exception ignore) {
        }
        // The flag is cleared even if unregisterReceiver threw.
        registered = false;
    }

    /**
     * Syncs the registered state with the current preference value.
     */
    public synchronized void updateRegistration() {
        if (prefs.isPlayerAutoPlayOnHeadset()) {
            register();
        } else {
            unregister();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            // Ignore sticky broadcasts delivered at registration time —
            // these report the current (already plugged-in) state rather than a new plug event.
            return;
        }

        // For ACTION_HEADSET_PLUG, state 1 means plugged in. The preference is checked again
        // because it can be turned off while the receiver is still registered.
        if (intent.hasExtra("state") && intent.getIntExtra("state", 0) == 1 && prefs.isPlayerAutoPlayOnHeadset()) {
            ServiceUtil.startPlayerForeground(context, new StationStartParams.Builder()
                    .setSource("headset")
                    .setAction(1)
                    .build());
        }
    }

}
