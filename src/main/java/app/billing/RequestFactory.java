/*
 * Supplies the PurchaseRequest for a given product ID and nonce.
 */
package app.billing;

import androidx.annotation.NonNull;

public interface RequestFactory 
{
    PurchaseRequest createRequest(@NonNull String productId, long nonce);
}
