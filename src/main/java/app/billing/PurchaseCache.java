package app.billing;

import androidx.annotation.NonNull;

/**
 * Local store for purchase records.
 */
public interface PurchaseCache 
{
    boolean isEmpty();
    boolean isExpired();
    
    // Get saved purchase:
    @NonNull
    PurchaseRecord get(@NonNull String productId, long timeout);
    
    void put(boolean allow, @NonNull PurchaseRecord record);
    
    void remove(@NonNull PurchaseRecord record);
    
    void clear();
}
