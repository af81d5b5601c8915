/*
 * Receives billing error codes above 1 forwarded by BillingWrapper.
 */
package com.hv.galsarel.proto.billing;

public interface OnBillingError {
    void onBillingError(int errorCode);
}
