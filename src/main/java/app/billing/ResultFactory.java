/*
 * Builds a VerificationResult from a stored record, a verification payload and a purchase time.
 */
package app.billing;

import androidx.annotation.NonNull;

public interface ResultFactory 
{
    VerificationResult createResult(PurchaseRecord record, @NonNull String verifyPayload, long purchaseTime);
}
