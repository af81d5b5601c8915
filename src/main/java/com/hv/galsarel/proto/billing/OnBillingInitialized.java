/*
 * Notified by BillingWrapper after onBillingInitialized saves user products.
 */
package com.hv.galsarel.proto.billing;

public interface OnBillingInitialized {
    void onInitialized();
}
