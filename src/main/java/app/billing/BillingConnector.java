/*
 * Manages one Play Billing connection. connect() builds a fresh BillingClient with the purchase
 * listener, then starts the connection with this object as the state listener. runWithClient()
 * hands the client over at once when it is ready. Otherwise it stores the callback and starts
 * connecting, and onBillingSetupFinished or onBillingServiceDisconnected later reports to that
 * callback once and clears it. The connecting flag stops a second client being built while a setup
 * is in flight, and disconnect() resets the flag, the callback and the client together.
 */
package app.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import util.log.LogHelper;

public class BillingConnector implements BillingClientStateListener 
{
    private final LogHelper.TagBuilder log = LogHelper.create("BillingClientHandler");

    private final PurchasesUpdatedListener listener;
    
    private final Context context;
    
    private BillingClient client;
    
    /**
     * Holds one pending callback, so a second runWithClient during a setup replaces the first, and
     * only the latest is notified.
     */
    private ConnectCallback callback = null;
    private boolean connecting = false;
    
    public BillingConnector(@NonNull Context context, @NonNull PurchasesUpdatedListener listener) 
    {
        this.context = context;
        this.listener = listener;
    }
    
    /**
     * Returns true without doing anything when a setup is already in progress. It returns false
     * only when startConnection throws, and then the client is discarded so isReady stays false.
     * The async argument does not change what this method does.
     */
    public boolean connect(boolean async) 
    {
        if (!connecting) 
        {
            // Configure the client with the listener:
            client = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(listener)
                    .build();

            try 
            {
                // Set before startConnection so that a throw can be undone by the catch below.
                connecting = true;  // Connecting
                client.startConnection(this);
            }
            catch (Exception e) 
            {
                connecting = false;
                client = null;
                return false;
            }
        }
        return true;
    }
    
    public void runWithClient(@NonNull ConnectCallback callback)
    {
        if (isReady()) 
        {
            // Initialized, use now:
            callback.onConnected(client);
        }
        else 
        {
            // Need to init before working:
            this.callback = callback;
            // While another setup is running, connect returns true and the stored callback waits
            // for that setup's result.
            if (!connect(false)) 
            {
                // Response code 0 with no message marks a failure to start connecting, as opposed
                // to a code reported by the billing library.
                this.callback.onFailed(0, null, null);
                this.callback = null;
            }
        }
    }
    
    // Check if connected:
    public boolean isReady() 
    {
        // The client is null before the first connect and after disconnect, so both cases read as
        // not ready.
        return client != null && client.isReady();
    }
    
    // Unbind service:
    public void disconnect() 
    {
        connecting = false;
        callback = null;
        try 
        {
            if (client != null) 
            {
                client.endConnection();
                client = null;
            }
        }
        catch (Exception e) 
        {
            // Can be an exception when the base is not bound
            client = null;
        }
    }
    
    /**
     * Any loss of the service fails the waiting callback with code 0, and clearing connecting lets
     * the next runWithClient build a new client.
     */
    @Override
    public void onBillingServiceDisconnected() 
    {
        connecting = false;
        
        // Notify pending callback if existed:
        if (callback != null) 
        {
            callback.onFailed(0, null, null);
            callback = null;
        }
    }
    
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) 
    {
        int responseCode = result.getResponseCode();
        
        // Cleared whatever the result, so a failed setup can be retried with a new client.
        connecting = false;

        if (callback != null) 
        {
            // Initialized, use now:
            if (responseCode == BillingClient.BillingResponseCode.OK) 
            {
                callback.onConnected(client);
            }
            else 
            {
                // A non-OK setup passes the library's own response code and debug message through.
                callback.onFailed(responseCode, result.getDebugMessage(), null);
            }
            // Cleanup callback:
            callback = null;
        }
    }
}
