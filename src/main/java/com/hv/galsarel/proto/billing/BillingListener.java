/*
 * Receives owned product ids from BillingWrapper, sometimes more than once.
 */
package com.hv.galsarel.proto.billing;

public interface BillingListener {
    void onProductPurchase(String productId);
}
