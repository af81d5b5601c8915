/*
 * Contract for a host that answers boolean queries about premium products and features, the
 * player, the service and restoring purchases.
 */
package com.hv.galsarel.proto;

import com.hv.galsarel.data.StationsItem;

public interface DashBoardActivityWrapper {
    boolean isPremiumProductPurchased(String sku);

    boolean isServicePlayingStation(StationsItem stationsItem);

    boolean isPlayerOpened();

    boolean isServicePaused();

    boolean restorePurchasesFromGoogle();

    boolean checkPremiumFeature(int feature);
}
