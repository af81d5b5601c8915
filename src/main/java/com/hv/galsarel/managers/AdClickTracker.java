package com.hv.galsarel.managers;

/**
 * Told of a click on an ad (the app left while the ad was open), with the ad's click unit id and
 * the time the ad opened.
 */
public interface AdClickTracker {
    void trackClick(int clickUnitId, long timestamp);
}
