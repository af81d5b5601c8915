/*
 * Receives the result of BillingConnector.runWithClient: either a ready client or a failure code
 * with optional details.
 */
package app.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;

// Callback for connection to Play Store:
public abstract class ConnectCallback 
{
    abstract void onConnected(@NonNull BillingClient client);
    
    /**
     * Does nothing by default, so a subclass overrides it only when failures matter to it.
     */
    void onFailed(int responseCode, @Nullable String debugMessage, @Nullable Object extra) {}
}
