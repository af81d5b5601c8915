package adsupport;

import android.app.Activity;

import logging2.Logger;

/**
 * Receives the dashboard banner's load results and leaves them as crash-report breadcrumbs.
 */
public class AdEventHandler {
    private final String host;

    public AdEventHandler(Activity host) {
        this.host = host.getClass().getSimpleName();
    }

    public void onBannerLoaded() {
        Logger.log(host + ": banner loaded");
    }

    public void onBannerFailed(String reason) {
        Logger.log(host + ": banner failed, " + reason);
    }
}
