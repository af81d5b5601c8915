package app.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * result is marked non-null; failures arrive separately through onError.
 */
public interface PurchasesListener 
{
    // Notify listener about updated list of purchases:
    void onPurchasesUpdated(@NonNull List<Purchase> result);
    
    // Notify listener about error condition:
    void onError(int responseCode);
}
